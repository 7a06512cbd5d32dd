/*
 * Declares service lookup by server index and a login with three credentials returning
 * TradeModelInterface.
 */
package com.fennoto.common.market.service;

import com.fennoto.common.market.model.TradeModelInterface;

public interface TradeDataService {
	public TradeDataService getServiceInstance(int serverIndex);
	
	public TradeModelInterface login(String accName, String accPassword, String accPrvPwd);
}
