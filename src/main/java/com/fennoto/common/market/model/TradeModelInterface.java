/*
 * Contract for trade models that store and return their result as a string.
 */
package com.fennoto.common.market.model;

/**
 * 交易模型接口，规定返回结果的存取
 *
 */
public interface TradeModelInterface {

	/**返回结果*/
	abstract void setResult(String result);

	abstract String getResult();
}
