/*
 * Declares a single no-argument refresh callback for implementers to define.
 */
package com.fennoto.css.trade.rsaservice;

public interface Refreshable {
    public void refresh();
}
