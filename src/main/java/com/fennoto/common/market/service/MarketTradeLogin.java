/*
 * Declares a login call taking account name and password, plus a Message handler.
 */
package com.fennoto.common.market.service;

import android.os.Message;

public interface MarketTradeLogin {
	public void execLogin(String accName, String accPwd);
	public void execHandleMessage(Message msg);
}
