/*
 * Draws a dotted line on an Android Canvas as separate points.
 */
package com.fennoto.common.common.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TeleGraphic {
	/**
	 * 画虚线
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param pix 点间距
	 * @param png
	 * @param paint
	 */
	public static void drawDottedLine(float x1, float y1, float x2, float y2,
			float pix, Canvas png, Paint paint) {
		float xPix, yPix;
		float deltaX, deltaY;

		deltaX = x2 - x1;
		deltaY = y2 - y1;

		// The longer axis steps by exactly pix and the other proportionally; (0,0) to (10,5) with
		// pix 2 steps by (2,1).
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			xPix = deltaX < 0 ? -pix : pix;
			yPix = deltaY / (Math.abs(deltaX) / pix);
		} else {
			xPix = deltaX / (Math.abs(deltaY) / pix);
			yPix = deltaY < 0 ? -pix : pix;
		}
		// The start point is always drawn, the end only when a step lands on it exactly.
		while (true) {
			if (deltaY >= 0) {
				if (y1 > y2) {
					return;
				}
			} else {
				if (y1 < y2) {
					return;
				}
			}
			if (deltaX >= 0) {
				if (x1 > x2) {
					return;
				}
			} else {
				if (x1 < x2) {
					return;
				}
			}
			png.drawPoint(x1, y1, paint);
			x1 += xPix;
			y1 += yPix;
		}

	}
}
