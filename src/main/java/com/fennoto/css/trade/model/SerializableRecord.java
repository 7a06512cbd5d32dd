/*
 * Trade record that adds no fields and carries only the inherited code and name.
 */
package com.fennoto.css.trade.model;

import java.io.Serializable;

public final class SerializableRecord extends TradeRecord implements Serializable {

}
