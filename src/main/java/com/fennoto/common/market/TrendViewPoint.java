/*
 * Mutable x and y coordinate pair tied to a TrendView instance.
 */
package com.fennoto.common.market;

class TrendViewPoint {
	final TrendView view;
	float x;
	float y;

	TrendViewPoint(TrendView view) {
		this.view = view;
	}
}
