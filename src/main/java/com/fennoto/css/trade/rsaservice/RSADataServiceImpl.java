/*
 * Runs a trading client session against a broker server over an RsaSocketConnection. Each request
 * method builds a packet with RsaPacketBuilder under the session key deskey, sends it, and then
 * blocks in execWaiteData while polling ISRECEIVEDATAOVER. Response packets passed to
 * receiveResponse are routed by protocol number to execDomain for key/value messages or to
 * execTable for row tables. Those handlers fill shared fields such as result, orderMain, fundsMain
 * and tradeStock, and then set the flag. The caller turns a timeout or any text left in result
 * into a code, and its finally block resets REQUESTCODE and the flag. login must run first,
 * because its handshake sets deskey. Stock names and prices come from a separate DataService,
 * which is polled the same way.
 */
package com.fennoto.css.trade.rsaservice;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.AccountRecord;
import com.fennoto.css.trade.model.ClientInfo;
import com.fennoto.css.trade.model.CurrencyList;
import com.fennoto.css.trade.model.HoldingInfo;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.model.OrderList;
import com.fennoto.css.trade.model.OrderRecord;
import com.fennoto.css.trade.model.PositionList;
import com.fennoto.css.trade.model.ReferenceRecord;
import com.fennoto.css.trade.model.TradeInfo;
import com.fennoto.css.trade.model.TradeList;
import com.fennoto.css.trade.model.TradeSummary;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One request is in flight at a time. The calling thread and the response handler share plain
 * fields with no locking, apart from receiveResponse being synchronized, so two overlapping
 * requests would see each other's flag, result and REQUESTCODE.
 */
public class RSADataServiceImpl extends TradeDataService {
	
	/**
	 * This record is reused across calls. The CMSA_CONRP handler fills its fields and sums them
	 * into status, getChargeInfo sets its code, and closeConnection replaces it.
	 */
	private AccountRecord chargeInfo = new AccountRecord();
	/**
	 * mdfUserName, mdfUserPass and mdf_type are filled from the CMSA_LOGONRP reply, and login
	 * copies them into its returned record.
	 */
	private String mdfUserName = "";
	private String mdfUserPass = "";
	private int mdf_type = 0;
	/**
	 * Holds the whole 31301 handshake packet, including its two-byte protocol number, which
	 * receiveResponse stores for sendChangeInfo to consume during login.
	 */
	private byte[] reChallengeInfo;
	/**
	 * mOrderID and mREJReason are written by DCGRR table rows. GetREJReason clears both before
	 * sending and compares mOrderID with the requested id afterwards.
	 */
	private String mOrderID = "";
	private String mREJReason = "";
	
	RsaSocketConnection socket_conn;
	/**
	 * Stays null until sendChangeInfo sets it from the handshake. Every buildPacket call passes
	 * it, and receiveResponse uses it to decrypt 31303 wrappers, so logon traffic must follow the
	 * handshake.
	 */
	public byte[] deskey = null;
	private String dateformat = "yyyyMMdd";
	/**
	 * Character set that execbyte uses to decode its leading text field.
	 */
	private String encode = "GBK";
	// 请求协议号
	private int REQUESTCODE;
	/**
	 * Completion flag. Response handlers set it to true, execWaiteData polls it, and the finally
	 * blocks set it back to false. It must be false at send time, or the wait returns at once with
	 * stale data.
	 */
	private Boolean ISRECEIVEDATAOVER = false;
	/**
	 * Counts loop passes of execWaiteData, each sleeping 1 ms. The wait therefore lasts at least
	 * about 20 s and can run longer, because sleeps overshoot.
	 */
	private int receiveDataTimeout = 20000;
	 private  DataService dataService;
	 /**
	  * Shared by all instances and created on demand by getDataUtilInstance. buildPacket is also
	  * called through the class name, so it is static, and calls made through this field do not
	  * depend on the field's value.
	  */
	 private static RsaPacketBuilder datautil;
	private String ACCOUNTID;// 用户id
	
	/**
	 * Nothing in this class assigns it, so it stays false and login reports code "1" on success.
	 */
	private Boolean ISFIRSTLOGIN = false;
	
	 /**
	  * Reply text left by execDomain: an error message from CMSA_RF, "1" from CMSA_ORP, or a key
	  * from a type-less 31829 message. A non-null value means the reply carried a message; callers
	  * copy it into their code and set it back to null.
	  */
	 private String  result; 
	 
	private TradeMessage userCommissionInfo = new TradeMessage();
	private CurrencyList fundsMain = new CurrencyList();
	private TradeList tradeStock = new TradeList();
	private OrderList orderMain = new OrderList();
	private ReferenceRecord purchasingPowerMain = new ReferenceRecord();
	private PositionList tradeMain = new PositionList();
	/**
	 * Result of the last password change: the value from a 31824 reply, or -1 after a 31823 reply,
	 * a timeout or closeConnection.
	 */
	private int modPwdState = -1;
	
	private OrderList historyOrderMain = new OrderList();
	private PositionList historyTradeMain = new PositionList();
	/**
	 * Written from binary replies by execbyte and by the 31821 branch of receiveResponse.
	 */
	private Double buyingPower = 0d;
	public static int aa = 0;
	/**
	 * The id is handed to TradeDataService; login later passes the inherited index to
	 * RsaSocketConnection.
	 */
	public RSADataServiceImpl(int connID) {
		super(connID);
	}
	
	/**
	 * Sends a 31810 charge query built from the same order fields as handleOrder, plus currency,
	 * and returns chargeInfo. Its fee fields come from the CMSA_CONRP handler, and its code holds
	 * the timeout text when no completion arrives, the reply text when result was set, or null.
	 */
	@Override
	public AccountRecord getChargeInfo(String orderId, String orderAction, String side,
			String stockCode, String price, String orderType, String quantity,
			String exchange, String currency) {
		ErrorMessages.errorMessages.get("-1");
		TradeMessage tMessage = new TradeMessage("CMSA_OR", "");
		tMessage.addProperty("OAT", orderAction);
		tMessage.addProperty("OID", orderId);
		tMessage.addProperty("AID", ErrorMessages.userInfo.userId);
		tMessage.addProperty("SC", stockCode);
		tMessage.addProperty("OP", price);
		tMessage.addProperty("OS", side);
		tMessage.addProperty("OTP", orderType);
		// High price, low price and GTD are always sent as 0, so no trigger prices or expiry date
		// are passed.
		tMessage.addProperty("HP", 0);
		tMessage.addProperty("LP", 0);
		tMessage.addProperty("GTD", 0);
		tMessage.addProperty("OQ", quantity);
		tMessage.addProperty("EXC", exchange);
		tMessage.addProperty("CURR", currency);
		try {
			RsaPacketBuilder rpb = RSADataServiceImpl.datautil;
			byte[] data = rpb.buildPacket(tMessage, deskey, 31810);
			REQUESTCODE = 31810;
			// Without a live connection nothing is sent and there is no wait, so the flag stays
			// false and the call reports the timeout text.
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			// The flag is not cleared before sending. The call relies on the finally block of the
			// previous request having left it false.
			REQUESTCODE = 0;
			if (!ISRECEIVEDATAOVER) {
				chargeInfo.code = ErrorMessages.errorMessages.get("-64");
				return chargeInfo;
			} else if (result != null) {
				chargeInfo.code = result;
				result = null;
				return chargeInfo;
			}
			chargeInfo.code = null;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "handleOrder method " + "error info :" + e.getMessage());
			if (e instanceof SocketTimeoutException) {
				chargeInfo.code = ErrorMessages.errorMessages.get("-64");
			} else {
				chargeInfo.code = ErrorMessages.errorMessages.get("-1");
			}
			return chargeInfo;
		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
		return chargeInfo;
	}
	
	/**
	 * 计算BUY委托手续费
	 */
	private Double CalcBuyOrder_Fee(TradeMessage userCommissionInfo,
			Double dealAccount) {
		// A zero or negative amount returns 0 without reading any rates. All rates are percentages
		// of the amount. For example, with amount 10000, CR 0.25, MC 100, LR 0.005, SR 0.005 and
		// TF 5: fee1 = 25, which is raised to the minimum 100; fee2 = 0.5; fee3 = ceil(0.5) = 1;
		// fee4 = 5; the total is 106.5.
		if (dealAccount <= 0) {
			return 0d;
		}
		String CR = "0";// [佣金费率]
		String MC = "0";// [最低手续费]
		String LR = "0";// [交易征费]
		String SR = "0";// [交易费率]
		String TF = "0"; // [交收费用]
		// 取出用户ID 对应的费用
		if (userCommissionInfo != null) {
			// A missing or blank rate counts as "0". Non-numeric text makes Double.valueOf throw
			// NumberFormatException out of the method.
			CR = userCommissionInfo.getProperty("CR");// [佣金费率]
			if (CR == null || "".equals(CR.trim())) {
				CR = "0";
			}
			MC = userCommissionInfo.getProperty("MC");// [最低手续费]
			if (MC == null || "".equals(MC.trim())) {
				MC = "0";
			}
			LR = userCommissionInfo.getProperty("LR");// [交易征费]
			if (LR == null || "".equals(LR.trim())) {
				LR = "0";
			}
			SR = userCommissionInfo.getProperty("SR");// [交易费率]
			if (SR == null || "".equals(SR.trim())) {
				SR = "0";
			}
			TF = userCommissionInfo.getProperty("TF");// [交收费用]
			if (TF == null || "".equals(TF.trim())) {
				TF = "0";
			}
		}

		Double amt = 0d; // 合同金额
		amt = dealAccount;

		Double fee1 = 0d, fee2 = 0d, fee3 = 0d, fee4 = 0d;
		// 计算手续费
		fee1 = amt * Double.valueOf(CR) / 100;
		if (fee1 < Double.valueOf(MC)) {
			fee1 = Double.valueOf(MC);
		}
		fee2 = amt * Double.valueOf(LR) / 100;
		// Only this fee is rounded up to a whole unit; the commission and levy keep their
		// fractions.
		fee3 = Math.ceil(amt * Double.valueOf(SR) / 100);
		fee4 = Double.valueOf(TF);

		return fee3 + fee2 + fee1 + fee4;
	}

	/**
	 * 计算BUY委托手续费(默认费率)
	 */
	private Double CalcBuyOrder_Fee(Double dealAccount) {
		// Uses the same formula as the overload that reads the rate table, but with fixed rates in
		// place of the user's and with no check for a non-positive amount.
		String CR = "0.25";// [佣金费率]
		String MC = "100.0";// [最低手续费]
		String LR = "0.009";// [交易征费]
		String SR = "1.0/10.00";// [交易费率]
		String TF = "0.5"; // [交收费用]

		Double amt = 0d; // 合同金额
		amt = dealAccount;

		Double fee1 = 0d, fee2 = 0d, fee3 = 0d, fee4 = 0d;
		// 计算手续费
		fee1 = amt * Double.valueOf(CR) / 100;
		if (fee1 < Double.valueOf(MC)) {
			fee1 = Double.valueOf(MC);
		}
		fee2 = amt * Double.valueOf(LR) / 100;
		fee3 = Math.ceil(amt * Double.valueOf(SR) / 100);
		fee4 = Double.valueOf(TF);

		return fee3 + fee2 + fee1 + fee4;
	}

	/**
	 * 定义模块事件处理
	 * 
	 * @param message
	 */
	private void execDomain(TradeMessage message) {
		System.out.println("domain content:" + message.toString());
	   
		// The message type picks the branch. Messages without a type are plain acknowledgements
		// identified only by their page number.
		String type = message.getType();
		// 1、响应处理
		if (type == null || "".equals(type)) {
			int num = message.getPageNum();
			// 设置接收数据状态
			if (num == 31829) {
				String[] keys = message.getKeys();
				if (keys != null && keys.length == 1) {
					result = keys[0];
				}
				ISRECEIVEDATAOVER = true;
			}
		}
		// CMSA_RF 系统错误
		else if ("CMSA_RF".equals(type)) {
			String emg = message.getProperty("EMG");
			String ecd = message.getProperty("ECD");
			// For the three SEE error codes the code is put in front of the message, as
			// "code:message". Every other error yields the bare message text.
			if (ecd != null && ("SEE505".equals(ecd) || "SEE506".equals(ecd) || "SEE520".equals(ecd))) {
				result = ecd + ":" + emg;
			} else {
				result = emg;
			}
			// Any error whose message contains this marker also turns off the global
			// ErrorMessages.enabled switch, just as logout does.
			if (emg.indexOf("50542") != -1) {
				ErrorMessages.enabled = false;
			}
			ISRECEIVEDATAOVER = true;
		}
		// 登录信息
		else if ("CMSA_LOGONRP".equals(type)) {
			// The logon reply only stores account details. It does not end the wait itself, so
			// login depends on some other packet in the same exchange setting the flag.
			String acc = message.getProperty("ACC");
			mdf_type = NumberUtil.getInt(acc, 0, 10);
			mdfUserPass = message.getProperty("PAS");
			mdfUserName = message.getProperty("MAR");
			ACCOUNTID = message.getProperty("AID");
		} else if ("CMSA_CIRO".equals(type)) {
			String commission = message.getProperty("CN");
			if (commission != null && !"".equals(commission.trim())) {

				// A non-blank CN value replaces the cached user name, and a blank one keeps the
				// old name.
				ErrorMessages.userInfo.userName = commission;
			}
			ISRECEIVEDATAOVER = true; 
		}else if("CMSA_CONRP".equals(type)){
			if(chargeInfo==null){
				chargeInfo = new AccountRecord();
			}
			
			chargeInfo.currency = message.getProperty("CS_FF0");
			chargeInfo.accountNo = message.getProperty("CS_FF1");
			chargeInfo.amount = message.getProperty("CS_FF2");
			chargeInfo.tradeDate = message.getProperty("CS_FF6");
			// status is the numeric sum of fields CS_FF0 through CS_FF9, each parsed by
			// NumberUtil.getDouble with default 0d. For example, CS_FF2 = 100 and CS_FF3 = 2.5,
			// with every other field at 0, give "102.5". buyMax later reports this sum as the fee.
			Double sum = 0d;
			 for(int i=0;i<10;i++){
				 sum = sum + NumberUtil.getDouble(message.getProperty("CS_FF"+i), 0d);
			 }
			 chargeInfo.status = String.valueOf(sum);
			 // receiveResponse tags the first of the two messages in a 31808/31811 packet with
			 // isover=false. Returning here keeps the wait open until the second message completes
			 // it.
			 String isover = message.getProperty("isover");
			 if(isover!=null && "false".equals(isover)){
				 return;
			 }
			 ISRECEIVEDATAOVER = true;
		}else if("CMSA_ORP".equals(type)){
			// An order acknowledgement always yields "1", which handleOrder returns as its
			// message.
			result = "1";
			ISRECEIVEDATAOVER = true;
		}
		
	}

	/**
	 * 定义模块事件处理
	 * 
	 * @param table
	 */
	private void execTable(ResultTable table) {
		// receiveResponse always passes a freshly parsed table, so this throw only guards direct
		// calls.
		if (table == null) {
			throw new NullPointerException(getClass().getName() + "\t" + "execute " + "execTable param Table is null! ");
		}
		int count = table.getColCount();
		// A table with no columns is ignored. The caller still sets the completion flag
		// afterwards.
		if (count != 0) {
			// 计算行数
			int row = table.getRowCount();
			// Ceiling of rows divided by columns. For example, 7 and 3 give 3 passes and 6 and 3
			// give 2, and getRow is called once for each pass.
			int intCount = row % count == 0 ? (row / count) : (row / count) + 1;
			if ("CMSA_CH".equals(table.getType())) {
				// The balance list is rebuilt on every CMSA_CH table, so balances from an earlier
				// query never linger.
				fundsMain = new CurrencyList();
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					String currency = item.getProperty("AB");
					// 判断货币是否在集合中存在
					AccountBalance _balance = null;
					// Looks up the balance already built for this AB value. If several match, the
					// last one wins.
					for (int j = 0; j < fundsMain.currencies.size(); j++) {
						AccountBalance _balanceA = (AccountBalance) fundsMain.currencies.get(j);
						if (_balanceA != null && _balanceA.abValue != null && _balanceA.abValue.equals(currency)) {
							_balance = _balanceA;
						}
					}

					if (_balance == null) {
						_balance = new AccountBalance();
						fundsMain.currencies.add(_balance);
					}
					_balance.currency = item.getProperty("CRC");
					_balance.abValue = item.getProperty("AB");
					_balance.clientAccount = item.getProperty("BSC");
					_balance.totalCash = item.getProperty("CH");
					// Rows sharing an AB value merge into one AccountBalance. US decides which
					// field that row's BL fills, and a US value outside O, L and C stores no BL.
					String budgetLevel = item.getProperty("US");
					if ("O".equals(budgetLevel))// 费用项
					{
						_balance.cashOnWay = item.getProperty("BL");
					} else if ("L".equals(budgetLevel))// 用户可用余额
					{
						_balance.availableBalance = item.getProperty("BL");
					} else if ("C".equals(budgetLevel))// 冻结余额
					{
						_balance.frozenBalance = item.getProperty("BL");
					}
				}

				// 修改正确的可用余额
				AccountBalance _balance = null;
				// Runs once, after all rows are merged. For example, available "1000" and frozen
				// "200" become "800.0". If either value is missing or not numeric, the parse
				// throws, and available keeps its raw value.
				for (int i = 0; i < fundsMain.currencies.size(); i++) {
					_balance = (AccountBalance) fundsMain.currencies.get(i);
					double balance;
					try {
						balance = Double.parseDouble(_balance.availableBalance) - Double.parseDouble(_balance.frozenBalance);
						_balance.availableBalance = balance + "";
					} catch (Exception e) {
					}
				}
			} else if ("CMSA_SH".equals(table.getType())) {
				// Holdings are rebuilt from scratch, and quantity is HQ converted to float, with 0
				// for missing text.
				tradeStock = new TradeList();
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					System.out.println(item);
					HoldingInfo _info = new HoldingInfo();

					_info.instrumentCode = item.getProperty("IC");// 股票代码
					_info.availableQty = item.getProperty("AQ");// 可卖数量
					_info.holdingQty = item.getProperty("HQ");// 持仓数量
					_info.quantity = (float) NumberUtil.getDouble(_info.holdingQty, 0d);
					_info.buySellType = item.getProperty("BT");// 成本价
					_info.profitLoss = item.getProperty("PL");// 可卖数量
					_info.positionPrice = item.getProperty("PO");// 现价
					_info.previousPrice = item.getProperty("PP");// 市价
					_info.averagePrice = item.getProperty("AP");// 损益平衡价
					_info.note = item.getProperty("CP");// 持仓均价
					_info.exchangeCode = item.getProperty("EXC");// 交易所编码
					_info.remark = item.getProperty("XR");
					_info.currencyCode = item.getProperty("CCY");
					tradeStock.items.add(_info);
				}
			} else if ("TO".equals(table.getType())) {// 当日委托 历史委托
				// A TO table replaces both order lists, so a today query also leaves
				// historyOrderMain empty and a history query leaves orderMain empty.
				orderMain = new OrderList();
				historyOrderMain = new OrderList();

				List<OrderDetail> list = null;
				if (REQUESTCODE == 31828) {
					list = historyOrderMain.items;
				} else {
					list = orderMain.items;
				}
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					OrderDetail detail = getOrderInfo(item);
					list.add(detail);
				}
				// Rows end up in the reverse of their order in the table.
				Collections.reverse(list);
			} else if ("TH".equals(table.getType())) {// 当日成交  历史成交
				// Same as the order branch: both trade lists are replaced, and REQUESTCODE 31816
				// selects the history list.
				tradeMain = new PositionList();
				historyTradeMain = new PositionList();
				List<TradeInfo> list = null;
				if (REQUESTCODE == 31816) {
					list = historyTradeMain.items;
					for (int i = 0; i < intCount; i++) {
						TradeMessage item = table.getRow(i);
						TradeInfo detail = getTradeInfo(item);
						list.add(detail);
					}
				} else {
					list = tradeMain.items;
					for (int i = 0; i < intCount; i++) {
						TradeMessage item = table.getRow(i);
						TradeInfo detail = getTradeInfo(item);
						list.add(detail);
					}
				}
			} else if ("PCP".equals(table.getType())) {
				// Only the last row's PV survives, because each row overwrites reference.
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					purchasingPowerMain.reference = item.getProperty("PV");
				}
			} else if ("DCCSI".equals(table.getType())) {
				// Rows are appended to the global ErrorMessages.items, which only login resets, so
				// repeated rate queries accumulate entries.
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					ClientInfo clientInfo = new ClientInfo();
					clientInfo.clientId = item.getProperty("DCCCY");
					clientInfo.clientName = item.getProperty("DCDES");
					clientInfo.branch = item.getProperty("DCXR");
					clientInfo.SYM = item.getProperty("DOSYM");
					clientInfo.ROD = item.getProperty("DCROD");
					ErrorMessages.items.add(clientInfo);
				}
			} else if ("DCGRR".equals(table.getType())) {
				// Only the last row's order id and reason remain for GetREJReason to compare.
				for (int i = 0; i < intCount; i++) {
					TradeMessage item = table.getRow(i);
					mOrderID = item.getProperty("DCO");
					mREJReason = item.getProperty("DCR");
				}
			}
		}
	}

	/**
	 * 等待响应数据，最多等待约 receiveDataTimeout 毫秒
	 */
	private void execWaiteData() {
		// Counts iterations rather than measuring elapsed time, and returns as soon as the flag
		// turns true. An interrupt ends the wait early: it is logged, the flag is left unchanged,
		// and the thread's interrupt status is cleared by the exception.
		int timeout = 0;
		try {
			while (!ISRECEIVEDATAOVER && receiveDataTimeout > timeout) {
				Thread.sleep(1l);
				timeout++;
			}
		} catch (InterruptedException e) {
			Log.e(this.getClass().getName(), "execute " + "execWaiteData method " + "errorinfo :" + e.getMessage());
		}
	}

	/**
	 * 二进制格式的响应处理
	 * 
	 * @param body
	 * @param reqId
	 */
	private void execbyte(byte[] body, int reqId) {
		// Only reqId 2 is decoded: bytes 0–9 as text in encode, then bytes 10–17 as a double
		// stored in buyingPower, which also ends the wait. Any other id does nothing.
		switch (reqId) {
		case 2:
			NumberUtil.byteToString(body, 0, 10, this.encode);
			buyingPower = NumberUtil.byteToDouble(TradeMessage.subBytes(body, 10, 8), 0);
			ISRECEIVEDATAOVER = true;
			break;

		default:
			break;
		}
	}

	/**
	 * 获取工具类
	 * 
	 * @return
	 */
	private static RsaPacketBuilder getDataUtilInstance() {
		// Created on first use and then shared by every instance.
		if (datautil == null) {
			datautil = new RsaPacketBuilder();
		}
		return datautil;
	}

	@Override
	public AccountBalance getFundsInfo() {
		// Balances are not fetched here; they arrive through getStockInfoAndFunds in fundsMain.
		return null;
	}

	/**
	 * 查询各币种汇率
	 * 
	 * @param currency 币种
	 */
	@Override
	public void ExChangeRage(String currency) {
		// Sends a DCCSI query (31850) for one currency, with null placeholders for the fields the
		// reply fills. The reply rows go through execTable into ErrorMessages.items, and nothing
		// is returned.
		TradeMessage tMessage = new TradeMessage("DCCSI", null);
		tMessage.addProperty("DCCCY", currency);
		tMessage.addProperty("DCDES", null);
		tMessage.addProperty("DCXR", null);
		tMessage.addProperty("DOSYM", null);
		tMessage.addProperty("DCROD", null);
		RsaPacketBuilder rpb = RSADataServiceImpl.datautil;
		byte[] data = rpb.buildPacket(tMessage, deskey, 31850);
		try {
			REQUESTCODE = 31850;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				modPwdState = -1;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
			// The finally block still runs after this return, so REQUESTCODE and the flag are
			// reset on failure too.
			return;
		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
	}

	/**
	 * 查询订单被拒原因
	 * 
	 * @param orderId 订单号
	 * @return 被拒原因
	 */
	@Override
	public String GetREJReason(String orderId) {
		// Cleared first, so that a reason left by an earlier query cannot be returned for this
		// order.
		mOrderID = "";
		mREJReason = "";
		TradeMessage tMessage = new TradeMessage("DCGRR", null);
		tMessage.addProperty("DCO", orderId);
		tMessage.addProperty("DCC", null);
		tMessage.addProperty("DCR", null);
		tMessage.addProperty("DCR", null);
		RsaPacketBuilder rpb = RSADataServiceImpl.datautil;
		byte[] data = rpb.buildPacket(tMessage, deskey, 31841);
		try {
			REQUESTCODE = 31850;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			// A timeout gives the "-64" text, and a completed reply without a reason gives the
			// "-29" text.
			if (!ISRECEIVEDATAOVER) {
				mREJReason = ErrorMessages.errorMessages.get("-64");
			} else if (mREJReason == null || "".equals(mREJReason)) {
				mREJReason = ErrorMessages.errorMessages.get("-29");
			}
			// The reason is returned only when the reply's order id matches the requested one. On
			// a timeout mOrderID stays "", so a non-empty orderId gets "" rather than the timeout
			// text.
			return orderId.equals(mOrderID) ? mREJReason : "";
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
		return "";
	}

	/**
	 * 依次查询所有支持币种的汇率
	 */
	@Override
	public void getMulExChangeRate() {
		// Queries each currency in turn, and each query blocks until its reply or timeout, so with
		// 29 codes the worst case is 29 full waits. All results collect in ErrorMessages.items.
		ArrayList<String> list = new ArrayList<>();
		list.add("CNY");
		list.add("USD");
		list.add("HKD");
		list.add("AUD");
		list.add("BEF");
		list.add("CAD");
		list.add("CHF");
		list.add("DEM");
		list.add("DKK");
		list.add("EUR");
		list.add("FRF");
		list.add("GBP");
		list.add("GRD");
		list.add("IDR");
		list.add("INR");
		list.add("ITL");
		list.add("JPY");
		list.add("KRW");
		list.add("MYR");
		list.add("NLG");
		list.add("NOK");
		list.add("NZD");
		list.add("PHP");
		list.add("SGD");
		list.add("THB");
		list.add("TWD");
		list.add("XEU");
		list.add("YEN");
		list.add("ZAR");
		for (int i = 0; i < list.size(); i++) {
			ExChangeRage(list.get(i));
		}
	}

	/**
	 * 获取用户订单信息
	 * 
	 * @return 订单列表
	 */
	@Override
	public OrderList getOrderList() {
		// Sends the body-less 31813 request. The TO table in the reply refills orderMain through
		// execTable.
		String message = ErrorMessages.errorMessages.get("-1");
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacket(null, deskey, 31813);
			REQUESTCODE = 31813;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			// Timeout takes priority over reply text. A completed reply with no text leaves
			// orderMain's code unchanged.
			if (!ISRECEIVEDATAOVER) {
				orderMain.code = ErrorMessages.errorMessages.get("-64");
				return orderMain;
			}else if(result != null){
				orderMain.code = result;
				result = null;
				return orderMain;
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
			
			if(e instanceof SocketTimeoutException){
				message = ErrorMessages.errorMessages.get("-64");
			}else{
				message = ErrorMessages.errorMessages.get("-1");
			}
			orderMain.code = message;
			return orderMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return orderMain;
	}

	/**
	 * 获取用户持仓信息
	 * 
	 * @return 交易信息（持仓信息）
	 */
	@Override
	public TradeList getStockInfo() {
		// Makes no request and returns the holdings from the last CMSA_SH table, or an empty list
		// after closeConnection.
		return tradeStock;
	}

	@Override
	public Object[] getStockInfoAndFunds() {
		// One 31819 request returns both the CMSA_CH balance table and the CMSA_SH holdings table.
		// Both replace the cached objects, and both get the same code.
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacket(null, deskey, 31819);
			REQUESTCODE = 31819;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				fundsMain.code = ErrorMessages.errorMessages.get("-64");
				tradeStock.code = fundsMain.code;
				return new Object[] { fundsMain, tradeStock };
			}else if(result != null){ 
				fundsMain.code = result;
				tradeStock.code = result;
				result = null;
				return new Object[] { fundsMain, tradeStock };
			}
			fundsMain.code = null;
			tradeStock.code = null;

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "getStockInfoAndFunds method " + "errorinfo :" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Only the flag is reset here. REQUESTCODE keeps 31819 until the next request sets it,
			// which execTable treats like any other non-history code.
			ISRECEIVEDATAOVER = false;
		}
		return new Object[] { fundsMain, tradeStock };
	}

	/**
	 * 按每批最多50个查询股票名称
	 * 
	 * @param codes 股票代码
	 * @return 股票名称
	 */
	public String[] getStockNames(String[] codes) {
		// Null or empty input returns null. Up to 50 codes go out in one batch. For example, 120
		// codes make 3 batches of 50, 50 and 20, whose names land at indexes 0–49, 50–99 and
		// 100–119.
		String[] names;
		if (codes != null && codes.length != 0) {
			names = new String[codes.length];
			if (codes.length > 50) {
				int batchCount = codes.length / 50;
				if (codes.length % 50 != 0) {
					batchCount++;
				}
				for (int batch = 0; batch < batchCount; batch++) {
					String[] batchCodes;
					if (batch == batchCount - 1 && codes.length % 50 != 0) {
						batchCodes = new String[codes.length % 50];
					} else {
						batchCodes = new String[50];
					}
					for (int i = 0; i < batchCodes.length; i++) {
						batchCodes[i] = codes[batch * 50 + i];
					}
					String[] batchNames = queryStockNamesBatch(batchCodes);
					// queryStockNamesBatch returns an array as long as its batch, so the copy back
					// stays within this batch's slice.
					for (int i = 0; i < batchNames.length; i++) {
						names[batch * 50 + i] = batchNames[i];
					}
				}
				return names;
			}
			names = queryStockNamesBatch(codes);
		} else {
			names = null;
		}
		return names;
	}

	/**
	 * 查询一批股票的名称
	 * 
	 * @param codes 股票代码
	 * @return 股票名称
	 */
	public String[] queryStockNamesBatch(String[] codes) {
		// Returns an array the length of codes. Every entry stays null unless the market session
		// is logged in (GlobalUtil.loginSucc == 0) and the model answers in time.
		String[] names;
		if (codes != null && codes.length != 0) {
			names = new String[codes.length];
			dataService = DataService.getInstance(0);
			if (GlobalUtil.loginSucc == 0) {
				MultiStock stock = new MultiStock();
				stock.codes = codes;
				stock.reqSize = codes.length;
				stock.state = 0;
				dataService.searchMultiStock(stock);
				int timeout = 0;
				try {
					// Polls every 20 ms for up to about 5 s until the model's state leaves 0. A
					// null model ends the loop at once.
					while (timeout < 5000 && dataService.model != null && dataService.model.state == 0) {
						Thread.sleep(20l);
						timeout += 20;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (dataService.model != null && dataService.model.state != 0) {
					MultiStock model = (MultiStock) dataService.model;
					// Names are copied by position, so they line up with codes only if the reply
					// keeps the request order.
					for (int i = 0; i < model.subList.size(); i++) {
						names[i] = model.subList.get(i).name;
					}
				}
			}
		} else {
			names = null;
		}
		return names;
	}

	/**
	 * 当前订单
	 * 
	 * @return 当前订单
	 */
	@Override
	public OrderList getTodayOsOrder() {
		// Runs the same 31813 query as getOrderList and then drops finished orders, so only open
		// ones remain in the cached orderMain.
		String message = ErrorMessages.errorMessages.get("-1");
		
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacket(null, deskey, 31813);
			REQUESTCODE = 31813;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				orderMain.code = ErrorMessages.errorMessages.get("-64");
				return orderMain;
			}else if(result != null){
				orderMain.code = result;
				result = null;
				return orderMain;
			}

			// 筛选出没成交的订单
			List<OrderDetail> lstOrderMain = null;
			lstOrderMain = orderMain.items;

			String status = "";
			// Walks backwards, so removing an entry never shifts an index that has not been
			// visited yet. Orders in status AJ, BJ, CA, EJ, EX or FF are removed.
			for (int i = lstOrderMain.size() - 1; i >= 0; i--) {
				status = lstOrderMain.get(i).statusSummary;
				if ("AJ".equals(status) || "BJ".equals(status)
						|| "CA".equals(status) || "EJ".equals(status)
						|| "EX".equals(status) || "FF".equals(status)
						|| "FF".equals(status) || "CA".equals(status)
						|| "FF".equals(status)) {
					lstOrderMain.remove(i);
					continue;
				}
			}
			
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				message = ErrorMessages.errorMessages.get("-64");
			}else{
				message = ErrorMessages.errorMessages.get("-1");
			}
			
			orderMain.code = message;
			return orderMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return orderMain;
	}

	/**
	 * 关闭SOCKET
	 */
	public void closeConnection() {

		Log.e("CSS Trader", "trading---closeConnection()");
		// 先把连接关闭，再关闭读线程，这样清理底层socket比较干净
		// 读线程在连接关闭时也会调用本方法，所以先取出当前连接
		RsaSocketConnection conn = socket_conn;
		if (conn != null) {
			conn.closeAll();

			conn.stop();
			socket_conn = null;
		}
		GlobalUtil.tradeLoginState =-1;
		// Cached results and state are reset so that the next session starts empty. deskey is kept
		// until the next handshake replaces it.
		userCommissionInfo = new TradeMessage();
		fundsMain = new CurrencyList();
		tradeStock = new TradeList();
		orderMain = new OrderList();
		tradeMain = new PositionList();
		modPwdState = -1;

		historyOrderMain = new OrderList();
		historyTradeMain = new PositionList();
		buyingPower = 0d;
		REQUESTCODE = 0;
		ISRECEIVEDATAOVER = false;
		chargeInfo = new AccountRecord();
	}

	/**
	 * 查询购买力 (cmd 31825)
	 * 
	 * @return
	 */
	@Override
	public ReferenceRecord getBuyingPower(String stockCode,String market) {
		// A blank code falls back to "00001". Every "E" is removed, so "E00700" is sent as
		// "00700". The PCP reply table sets purchasingPowerMain.reference.
		String stockCodeTemp = "00001";
		if (stockCode != null && !"".equals(stockCode.trim())) {
			stockCodeTemp = stockCode.replaceAll("E", "");
		}
		TradeMessage tMessage = new TradeMessage("RP", null);
		tMessage.addProperty("SC", stockCodeTemp);
		tMessage.addProperty("MC", market);
		try {
			RsaPacketBuilder rpb = RSADataServiceImpl.datautil;
			byte[] data = rpb.buildPacket(tMessage, this.deskey, 31825);
			REQUESTCODE = 31825;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				purchasingPowerMain.code = ErrorMessages.errorMessages.get("-64");
				return purchasingPowerMain;
			}else 
				if(result != null){
					purchasingPowerMain.code = result;
				result = null;
				return purchasingPowerMain;
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "getBuyingPower mehtod error info:" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				purchasingPowerMain.code = ErrorMessages.errorMessages.get("-64");
			}else{
				purchasingPowerMain.code = ErrorMessages.errorMessages.get("-1");
			}
			return purchasingPowerMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return purchasingPowerMain;
	}

	/**
	 * 获取最大可购买数
	 * 
	 * @param stockCode 股码
	 * @param tradePrice 购买价
	 * @param coincode 市场
	 * @return
	 */

	@Override
	public TradeSummary buyMax(String stockCode, String tradePrice,String coincode) {
		// The lot size is 100 for CNY, and otherwise comes from the first field returned by
		// queryStock. A missing lot size or a lot of 0 yields summaryType "0" without asking for
		// buying power.
		int everyHandNum = 0;
		TradeSummary summarytBean = new TradeSummary();
		
		String[] stockInfo = queryStock(stockCode,coincode);

		if (stockInfo != null && stockInfo.length < 5) {
			

			if (coincode.equals("CNY")) {
				everyHandNum=100;
			} else {
				everyHandNum = Integer.valueOf(stockInfo[0]);
			}
		}
		if (everyHandNum <= 0) {
			summarytBean.summaryType = String.valueOf(0);
		} else {
			Double canUseMoney = 0d;
			Double maxNum = 0d;
			ReferenceRecord buyingPower = getBuyingPower(stockCode,coincode);
			double purchasingPower = NumberUtil.getDouble(buyingPower.reference, 0d);

			// 计算最大可购数
			maxNum = purchasingPower / Double.valueOf(tradePrice);
			maxNum = Math.floor(maxNum);
			maxNum = maxNum / everyHandNum;
			maxNum = Math.floor(maxNum);
			maxNum = maxNum * everyHandNum;
			
			// Anything below one lot becomes 0. Because whole lots are taken, this only triggers
			// when no full lot fits.
			if(maxNum<everyHandNum){//最大交易数不够最小交易数时返回0
				maxNum = 0d;
			}
			summarytBean.summaryType = String.valueOf(maxNum);// 最大可购数
			// The fee is the CS_FF sum kept from the last charge reply, not a value computed here.
			summarytBean.summaryUnit = chargeInfo.status;// 费用
		}
		return summarytBean;
	}

	/**
	 * 获取最大可卖数
	 * 
	 * @param stockCode 股码
	 * @return
	 */
	@Override
	public TradeSummary sellMax(String stockCode) {
		// Makes a fresh 31819 request through getStockInfoAndFunds and reads the first holding
		// whose instrumentCode matches. The value comes from that holding's PL column, and "0" is
		// returned when there is no match. code is always "1".
		String maxNum = "0";
		TradeSummary summarytBean = new TradeSummary();

		Object[] obj = getStockInfoAndFunds();
		if (obj != null && obj.length > 1) {
			TradeList holdingStock = (TradeList) obj[1];
			List<HoldingInfo> lstStock = holdingStock.items;
			for (int i = 0; i < lstStock.size(); i++) {
				HoldingInfo info = lstStock.get(i);
				if (stockCode.equals(info.instrumentCode)) {
					maxNum = info.profitLoss;
					break;
				}
			}
		}
		summarytBean.code = "1";
		summarytBean.summaryValue = String.valueOf(maxNum);
		return summarytBean;
	}

	/**
	 * 计算最大委托
	 * 
	 * @param stockCode  股码
	 * @param tradePrice 购价
	 * @return
	 */
	@Override
	public TradeSummary calMax(String stockCode, String tradePrice) {
		// Performs no calculation and returns an empty summary.
		return new TradeSummary();
	}

	/**
	 * 获取订单历史数据
	 * 
	 * @param startDate 起始时间
	 * @param endDate 结束时间
	 * @return 订单列表(订单历史)
	 */
	@Override
	public OrderList getOrderHistory(String startDate, String endDate) {
		
		// Both dates must be numeric text, such as yyyyMMdd values. Other text makes
		// Integer.valueOf throw, which is caught and reported with the "-1" text. The TO reply
		// fills historyOrderMain because REQUESTCODE is 31828 when it arrives.
		String message = ErrorMessages.errorMessages.get("-1");
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacketWithIds(deskey, 31828, Integer.valueOf(startDate), Integer.valueOf(endDate));
			REQUESTCODE = 31828;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				historyOrderMain.code = ErrorMessages.errorMessages.get("-64");
				return historyOrderMain;
			}else if(result != null){
				historyOrderMain.code = result;
				result = null;
				return historyOrderMain;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "getOrderHistory mehtod error info:" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				message = ErrorMessages.errorMessages.get("-64");
			}else{
				message = ErrorMessages.errorMessages.get("-1");
			}
			historyOrderMain.code = message;
			return historyOrderMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return historyOrderMain;
	}

	/**
	 * 获取交易历史数据
	 * 
	 * @param startDate 起始时间
	 * @param endDate 结束时间
	 * @return 交易列表(交易历史)
	 */
	@Override
	public PositionList getTradeHistory(String startDate, String endDate) {
		// Works like getOrderHistory with code 31816, so the TH reply fills historyTradeMain.
		String message = ErrorMessages.errorMessages.get("-1");
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacketWithIds(deskey, 31816, Integer.valueOf(startDate), Integer.valueOf(endDate));
			REQUESTCODE = 31816;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				historyTradeMain.code = ErrorMessages.errorMessages.get("-64");
				return historyTradeMain;
			}else if(result != null){
				historyTradeMain.code = result;
				result = null;
				return historyTradeMain;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				message = ErrorMessages.errorMessages.get("-64");
			}else{
				message = ErrorMessages.errorMessages.get("-1");
			}
			historyTradeMain.code = message;
			return historyTradeMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return historyTradeMain;
	}

	/**
	 * 获取当日成交列表
	 * 
	 * @param filter 过滤条件
	 * @return 交易列表
	 */
	public PositionList getTradeList(String filter) {
		// Sends the same 31813 request as the order queries and returns tradeMain. That list only
		// fills when a TH table arrives while REQUESTCODE is not 31816.
		String message = ErrorMessages.errorMessages.get("-1");
		try {
			RsaPacketBuilder datautil = RSADataServiceImpl.datautil;
			byte[] data = RsaPacketBuilder.buildPacket(null, deskey, 31813);
			REQUESTCODE = 31813;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				tradeMain.code = ErrorMessages.errorMessages.get("-64");
				return tradeMain;
			}else if(result != null){
				tradeMain.code = result;
				result = null;
				return tradeMain;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
			if (e instanceof SocketTimeoutException) {
				message = ErrorMessages.errorMessages.get("-64");
			} else {
				message = ErrorMessages.errorMessages.get("-1");
			}
			tradeMain.code = message;
			return tradeMain;
		} finally {
			ISRECEIVEDATAOVER = false;
			REQUESTCODE = 0;
		}
		return tradeMain;
	}

	/**
	 * 补全持仓股票信息（名称、精度、现价）
	 * 
	 * @param stockList 用于返回错误信息的持仓列表
	 * @return
	 */
	public TradeList getTradeStockInfo(TradeList stockList) {
		// Reads the cached tradeStock rather than stockList. Names, decimal places and prices are
		// written into tradeStock's items, and stockList only receives a timeout code.
		dataService = DataService.getInstance(0);
		List<HoldingInfo> lstStock = tradeStock.items;
		String[] codes = new String[lstStock.size()];
		for (int i = 0; i < lstStock.size(); i++) {
			String tradeCode = lstStock.get(i).instrumentCode;
			// Drops everything up to the first "." and keeps the whole code when there is none.
			// For example, "HKG.5" becomes "5", and HKG padding then gives "E00005".
			String stockCode = tradeCode.substring(tradeCode.indexOf(".") + 1, tradeCode.length());
			String fullCode;
			if ("HKG".equals(lstStock.get(i).exchangeCode)) {
				int length = 5 - stockCode.length();
				for (int j = 0; j < length; j++) {
					stockCode = "0" + stockCode;
				}
				fullCode = "E" + stockCode;
			} else if ("CNY".equals(lstStock.get(i).exchangeCode)) {
				// CN codes are padded to 6 digits, and a 5-digit value gets a leading "6". For
				// example, "1234" becomes "01234" and then "601234", while "12345" becomes
				// "612345".
				int length = 6 - stockCode.length();
				for (int j = 0; j < length; j++) {
					if (stockCode.length() == 5) {
						stockCode = "6" + stockCode;
					} else {
						stockCode = "0" + stockCode;
					}
				}
				fullCode = "B" + stockCode;
			} else {
				fullCode = "USA".equals(lstStock.get(i).exchangeCode) ? "N" + stockCode : stockCode;
			}
			codes[i] = fullCode;
		}
		// Makes two lookups: first the code search, then a data request on the returned model.
		// Each is polled for up to about 5 s, and a timeout at either step sets the "-64" text.
		if (GlobalUtil.loginSucc == 0 && codes.length > 0) {
			MultiStock stock = new MultiStock();
			stock.codes = codes;
			stock.reqSize = codes.length;
			stock.state = 0;
			dataService.searchMultiStock(stock);
			int timeout = 0;
			try {
				while (timeout < 5000 && dataService.model != null && dataService.model.state == 0) {
					Thread.sleep(20l);
					timeout += 20;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (dataService.model == null || dataService.model.state == 0) {
				stockList.code = ErrorMessages.errorMessages.get("-64");
			} else {
				MultiStock model = (MultiStock) dataService.model;
				// The state is reset to 0 so that the second poll waits for the data reply instead
				// of ending at once on the first reply's state.
				model.state = 0;
				dataService.searchMultiStockData(model);
				int dataTimeout = 0;
				try {
					while (dataTimeout < 5000 && dataService.model != null && dataService.model.state == 0) {
						Thread.sleep(20l);
						dataTimeout += 20;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (dataService.model == null || dataService.model.state == 0) {
					stockList.code = ErrorMessages.errorMessages.get("-64");
				} else {
					MultiStock dataModel = (MultiStock) dataService.model;
					// Results are matched to holdings by position. This assumes the reply keeps
					// the order of codes.
					for (int i = 0; i < dataModel.subList.size(); i++) {
						MultiStockChildren children = dataModel.subList.get(i);
						lstStock.get(i).marketCode = children.name;
						lstStock.get(i).decimalPlaces = children.accuracy;
						lstStock.get(i).positionPrice = String.valueOf(children.nominalPrice);
					}
				}
			}
		}
		return stockList;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPwd 老密码
	 * @param newPwd 新密码
	 * @param type 联系方式
	 * @return
	 */
	@Override
	public int modPass(String oldPwd, String newPwd, int type) {
		// Sends a 31822 CMSA_CP request. A 31824 reply sets modPwdState from a four-byte integer
		// at offset 6, a 31823 reply or a timeout sets -1, and an exception returns the previous
		// value.
		RsaPacketBuilder datautil = getDataUtilInstance();
		TradeMessage message = new TradeMessage();
		message.setType("CMSA_CP");
		message.addProperty("OP", oldPwd);
		message.addProperty("NP", newPwd);

		byte[] data = RsaPacketBuilder.buildPacket(message, deskey, 31822);
		try {
			REQUESTCODE = 31822;
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}
			if (!ISRECEIVEDATAOVER) {
				modPwdState = -1;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "login mehtod error info:" + e.getMessage());
		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
		return modPwdState;
	}

	public String getToday() {
		// Formats the current date with yyyyMMdd in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		return sdf.format(new Date());
	}

	public String getToday(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}

	/**
	 * Maps one TO row to an OrderDetail, and a missing EXC becomes an empty remark.
	 */
	private OrderDetail getOrderInfo(TradeMessage message) {
		OrderDetail model = new OrderDetail();
		model.orderId = message.getProperty("OID");// 订单号
		model.orderType = message.getProperty("OT");// 工单类型
		model.orderDate = message.getProperty("DT");// 日期
		model.orderTime = message.getProperty("TM");// 时间
		model.stockCode = message.getProperty("SC");// 股票代码
		model.side = message.getProperty("OS");// 买卖方向
		model.orderPrice = message.getProperty("OP");// 订单价
		model.highPrice = message.getProperty("HP");// 限定价
		model.lowPrice = message.getProperty("LP");// LP
		model.orderQty = message.getProperty("OQ");// 委托数量
		model.filledQty = message.getProperty("FQ");// 成交数量
		model.statusSummary = message.getProperty("OSS");// 委托状态
		model.gtdDate = message.getProperty("GTD");// GTD
		model.endPrice = message.getProperty("EP");// 平均价格
		if (message.getProperty("EXC") == null)
			model.remarks = "";
		else
			model.remarks = message.getProperty("EXC");
		return model;
	}
	
	/**
	 * 获取交易信息
	 * 
	 * @param message
	 * @return
	 */
	private TradeInfo getTradeInfo(TradeMessage message) {
		// Maps one TH row to a TradeInfo, and a missing EXC becomes an empty market.
		TradeInfo model = new TradeInfo();
		model.orderId = message.getProperty("OID");// 订单号
		model.tradeDate = message.getProperty("DT");// 日期
		model.tradeTime = message.getProperty("TM");// 时间
		model.stockCode = message.getProperty("SC");// 股票代码
		model.side = message.getProperty("OS");// 买卖方向
		model.tradePrice = message.getProperty("TP");// 平均价格
		model.quantity = message.getProperty("FQ");// 成交数量
		model.tradeAmount = message.getProperty("TO");// 成交金额
		if (message.getProperty("EXC") == null)
			model.market = "";
		else
			model.market = message.getProperty("EXC");

		return model;
	}

	/**
	 * 处理下单交易
	 * 
	 * @param orderId 订单号
	 * @param orderAction 委托动作
	 * @param side 买卖方向
	 * @param stockCode 股票代码
	 * @param price 单价
	 * @param orderType 委托类型
	 * @param quantity 数量
	 * @param exchange 交易所
	 * @return 交易信息
	 */
	@Override
	public String handleOrder(String orderId, String orderAction, String side,
			String stockCode, String price, String orderType, String quantity,
			String exchange) {
		// Sends a 31807 CMSA_OR order, with AID taken from the user id that login stored. Possible
		// results are "1" from an order acknowledgement, the server's error text, the "-64" text
		// on timeout, or the "-1" text when the reply carried no message.
		String resultMessage = ErrorMessages.errorMessages.get("-1");
		TradeMessage tMessage = new TradeMessage("CMSA_OR", "");
		tMessage.addProperty("OAT", orderAction);
		tMessage.addProperty("OID", orderId);
		// 现在不写死账号 session去取
		tMessage.addProperty("AID", ErrorMessages.userInfo.userId);
		tMessage.addProperty("OP", price);
		tMessage.addProperty("SC", stockCode);
		tMessage.addProperty("OS", side);
		tMessage.addProperty("OTP", orderType);
		tMessage.addProperty("HP", 0);
		tMessage.addProperty("LP", 0);
		tMessage.addProperty("GTD", 0);
		tMessage.addProperty("OQ", quantity);
		tMessage.addProperty("EXC", exchange);
		try {
			RsaPacketBuilder rpb = RSADataServiceImpl.datautil;

			byte[] data = rpb.buildPacket(tMessage, deskey, 31807);
			REQUESTCODE = 31807;

			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
				execWaiteData();
			}

			REQUESTCODE = 0;
			if (!ISRECEIVEDATAOVER) {
				return ErrorMessages.errorMessages.get("-64");
			}
			if (result == null) {
				return resultMessage;
			}
			resultMessage = result;
			result = null;

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "handleOrder method " + "error info :" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				resultMessage = ErrorMessages.errorMessages.get("-64");
			}else{
				resultMessage = ErrorMessages.errorMessages.get("-1");
			}
			return resultMessage;

		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
		return resultMessage;
	}

	/**
	 * 获取股票信息
	 * 
	 * @param ccode 股票
	 * @param market 市场
	 * @return
	 */
	public String[] queryStock(String ccode, String market) {
		// Formats the code the same way as getTradeStockInfo: HKG is padded to 5 digits with "E",
		// CNY to 6 digits with "B", and USA gets "N". Any other market is sent unchanged.
		dataService = DataService.getInstance(0);
		StockInfo para = new StockInfo();
		// 字符组合
		String guojia = "";
		String stockCode = ccode;
		if ("HKG".equals(market)) {
			int length = 5 - stockCode.length();
			for (int i = 0; i < length; i++) {
				stockCode = "0" + stockCode;
			}
			guojia = "E";
		} else if ("CNY".equals(market)) {
			int length = 6 - stockCode.length();
			for (int i = 0; i < length; i++) {
				if (stockCode.length() == 5) {
					stockCode = "6" + stockCode;
				} else {
					stockCode = "0" + stockCode;
				}
			}
			guojia = "B";
		} else if ("USA".equals(market)) {
			guojia = "N";
		}
		stockCode = guojia + stockCode;
		para.reqCode = stockCode;
		para.reqType = 0;
		para.state = 0;
		dataService.searchStockInfo(para);
		// 等待返回数据
		int timeout = 5;
		try {
			while (timeout < 5000 && dataService.model != null && dataService.model.state == 0) {
				Thread.sleep(5l);
				timeout += 5;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		StockInfo p = (StockInfo) dataService.model;
		if (p == null) {
			return null;
		}
		
		// Returns lot size, name, nominal price and item type, in that order. buyMax reads the lot
		// size from the first entry.
		return new String[] { String.valueOf(p.lotSize), String.valueOf(p.name),String.valueOf(p.nominalPrice),String.valueOf(p.itemType) }; 
	}

	/**
	 * 处理服务器返回的数据包
	 * 
	 * @param byevt
	 */
	public synchronized void receiveResponse(byte[] byevt) {
		// Packets shorter than the two-byte protocol number are dropped.
		if ((byevt == null) || (byevt.length < 2)) {
			return;
		}
		// 解析协议号
		int num = NumberUtil.byteArrayToInt(byevt, 0, 2);
		
		System.out.println("num:" + num);
		byte[] temp = new byte[(byevt.length - 2)];
		System.arraycopy(byevt, 2, temp, 0, byevt.length - 2);
		int length = 0;
		// A 31303 packet is a wrapper encrypted with deskey. After decryption, the inner protocol
		// number sits at bytes 4–5 and the payload starts at offset 6.
		if (num == 31303) {
			temp = PacketEncryptor.decrypt(deskey, temp);
			length = 6;
			num = NumberUtil.byteArrayToInt(temp, 4, 2);
		} else if (num == 10012) {
			return;
		} else if (num == 31003) {
			// Setting num to 0 sends this packet to the default case, so it is consumed without
			// any effect.
			num = 0;
			length = 0;
			temp = null;
		}else if (num == 31301) {
			// The whole handshake packet is kept for sendChangeInfo, and the wait in login ends
			// here.
			reChallengeInfo = byevt;
			ISRECEIVEDATAOVER=true;
			Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			return;
		}

		// 处理各种业务
		System.out.println("返回协议编号：" + num);
		 
		switch (num) {
		case 31806:
			execbyte(TradeMessage.subBytes(temp, length + 0, temp.length - length + 0), 1);
			break;
		case 31808:
		case 31811:{
			// The payload holds two messages. A four-byte length at its start gives the size of
			// the first part, header included, and the rest is the second part. For example, with
			// 100 bytes and length 40, the parts are 40 and 60 bytes. An out-of-range length drops
			// the packet without setting the flag.
			byte[] maindomain = TradeMessage.subBytes(temp, length + 0, temp.length - length + 0);
			int datalenth =  NumberUtil.byteArrayToInt(maindomain, 0, 4);
			if (datalenth < 0 || datalenth > maindomain.length) {
				break;
			}
		    byte[] maidomain1 = TradeMessage.subBytes(maindomain, 0, datalenth);
			TradeMessage message1 = new TradeMessage();
			message1.parse(maidomain1);
			message1.setPageNum(num);
			message1.addProperty("isover", "false");
			execDomain(message1);
			
			byte[] maidomain2 = TradeMessage.subBytes(maindomain, datalenth, maindomain.length - datalenth);
			TradeMessage message2 = new TradeMessage();
			message2.parse(maidomain2);
			message2.setPageNum(num);
			execDomain(message2);
			break;
		}
		case 31001: 
		case 31002: 
		case 31003:
		case 31803:
		case 31809:
		case 31812:
		case 31814:
		case 31817:
		case 31820:
		case 31826:
		case 31829:
		case 31843:
		case 31852:
		{
			// A single message, handed to execDomain, which decides for itself whether the wait
			// ends.
			byte[] data = TradeMessage.subBytes(temp, length + 0, temp.length - length + 0);
			TradeMessage message = new TradeMessage();
			message.parse(data);
			message.setPageNum(num);
			System.out.println(message);
			execDomain(message);
			break;
		}

		case 31010:
			ISRECEIVEDATAOVER = true;
			break;
			
		case 31821:
			// Reads the double at offset 6, just after the wrapper header, and then falls through
			// on purpose to the table parsing below.
			buyingPower = NumberUtil.byteToDouble(TradeMessage.subBytes(temp, 6, 8), 0);
			// 继续按表格数据解析
		case 31842:
		case 31851:
		case 31818:
		case 31830:
		case 31827:
		case 31815: {
			 // These codes carry 8 extra bytes before the tables. With the wrapper that puts the
			 // table data at offset 14.
			 if(num==31821){
				 length +=8;
			 }else if (num==31818 || num==31830){
				 length +=8;
			 }
			// Splits two tables the same way as the two-message case. The flag is set only after
			// both tables are processed, so callers never see a half-filled result.
			byte[] maindomain = TradeMessage.subBytes(temp, length + 0, temp.length - length + 0);
			int datalenth =  NumberUtil.byteArrayToInt(maindomain, 0, 4);
			if (datalenth < 0 || datalenth > maindomain.length) {
				break;
			}
		    byte[] maidomain1 = TradeMessage.subBytes(maindomain, 0, datalenth);
			ResultTable table1 = new ResultTable();
			table1.parse(maidomain1);
			table1.setPageNum(num);
			execTable(table1);
			
			byte[] maidomain2 = TradeMessage.subBytes(maindomain, datalenth, maindomain.length - datalenth);
			ResultTable table2 = new ResultTable();
			table2.parse(maidomain2);
			table2.setPageNum(num);
			execTable(table2);
			
			ISRECEIVEDATAOVER = true;
			break;
		}
		case 31824:{ 
			// Reads a four-byte integer after the wrapper header.
			modPwdState = NumberUtil.byteArrayToInt(temp, 6, 4);
			ISRECEIVEDATAOVER = true;
			break; 
		}
		case 31823:{//修改密码失败
			modPwdState = -1;
			ISRECEIVEDATAOVER = true;
			break;
		}
		default:
			break;

		}
	}

	/**
	 * 统一股代号
	 * 
	 * @param data
	 * @return
	 */
	public String fillStockCode(String data) {

		// Pads to 5 digits and adds "E", unless the input had exactly 6 characters. For example,
		// "700" becomes "E00700", "123456" stays as it is, and "1234567" becomes "E1234567".
		int length = 5 - data.length();
		for (int i = 0; i < length; i++) {
			data = "0" + data;
		}
		if (length != -1) {
			data = "E" + data;
		}
		return data;
	}

	public void ping() {
		try {
			RsaPacketBuilder rpb = RSADataServiceImpl.datautil;
			// Sends a 10012 keepalive without waiting. receiveResponse discards its reply.
			byte[] data = rpb.buildPacket(null, this.deskey, 10012);
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(data);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute " + "ping mehtod error info:" + e.getMessage());
		}

		return;
	}

	/**
	 * 在程序退出时调用的退出方法
	 */
	@Override
	public void logout() {
		// Turns off the global switch before closing, so it stays off once the connection is gone.
		ErrorMessages.enabled = false;
		closeConnection();
	}

	/**
	 * 发起登陆交易
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @return 
	 */
	@Override
	public OrderRecord login(String username, String password) {

		// The global user record is replaced first, so data from an earlier session never survives
		// a new login attempt.
		ErrorMessages.userInfo = new OrderRecord();
		OrderRecord loginInfo = new OrderRecord();
		try {
			RsaSocketConnection socket = new RsaSocketConnection(index,this);
			if (!socket.isConnected()) {

				loginInfo.code = ErrorMessages.errorMessages.get("-1");
				return loginInfo;
			}

			// The connection is stored before the handshake. It remains set if a later step fails
			// or times out.
			socket_conn = socket;
			// 发包体连接
			RsaPacketBuilder rpb = RSADataServiceImpl.getDataUtilInstance();
			byte[] data = rpb.buildHandshakePacket();
			// The handshake packet's reply is the 31301 challenge, which receiveResponse stores in
			// reChallengeInfo and which ends this wait.
			REQUESTCODE = 31300;
			ISRECEIVEDATAOVER = false;
			socket_conn.send(data);
			execWaiteData();
			if (!ISRECEIVEDATAOVER) {
				loginInfo.code = ErrorMessages.errorMessages.get("-64");
				return loginInfo;
			}else if(result != null){
				loginInfo.code = result;
				result = null;
				return loginInfo;
			}
			
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
			// Must run before the logon packet is built, because the packet is encrypted with the
			// deskey this call derives. Its own reply is not waited for.
			sendChangeInfo(reChallengeInfo);
			TradeMessage message = new TradeMessage("CMSA_LOGON", null);
			message.addProperty("CET", "Trading");
			message.addPriceProperty("PV");
			message.addProperty("UN", username);// 用户名
			message.addProperty("UP", password);// 密码
			message.addProperty("LT", GlobalUtil.language);
			RsaPacketBuilder rpb1 = RSADataServiceImpl.getDataUtilInstance();
			byte[] data1 = rpb1.buildPacket(message, deskey, 31800);
			REQUESTCODE = 31800;
			ISRECEIVEDATAOVER = false;
			socket_conn.send(data1);
			execWaiteData();
			REQUESTCODE = 0;
			
			if(!ISRECEIVEDATAOVER) {
				loginInfo.code = ErrorMessages.errorMessages.get("-64");
				return loginInfo;
			}else if(result != null){
				loginInfo.code = result;
				result = null;
				return loginInfo;
			}
			if(ISFIRSTLOGIN){
				loginInfo.code = "0";
			}else{
				loginInfo.code = "1";
			}
			if(loginInfo.code=="0" || loginInfo.code=="1" ){
				loginInfo.accountNo = mdfUserName;
				loginInfo.orderNote = mdfUserPass;
				loginInfo.statusCode = mdf_type;
			}
			// 表示登陆成功
			ErrorMessages.userInfo.userId = username;
			ErrorMessages.userInfo.accountId = ACCOUNTID;
			ErrorMessages.userInfo.accountNo = ACCOUNTID;
			ErrorMessages.sessionKey = username;
			ErrorMessages.sessionToken = password;
			ErrorMessages.lastErrorCode = 1;
			GlobalUtil.tradeLoginState = 0;
			ErrorMessages.items = new ArrayList<ClientInfo>();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "execute login mehtod error info:" + e.getMessage());
			if(e instanceof SocketTimeoutException){
				loginInfo.code = ErrorMessages.errorMessages.get("-64");
			}else{
				loginInfo.code = ErrorMessages.errorMessages.get("-1");
			}
			return loginInfo;
		} finally {
			REQUESTCODE = 0;
			ISRECEIVEDATAOVER = false;
		}
		return loginInfo;
	}


	/**
	 * 处理握手挑战包，取得会话密钥并回复服务器
	 * 
	 * @param data 数据包
	 */
	public void sendChangeInfo(byte[] data) {
		// Only a 31301 packet is handled. The rest is decrypted with PacketEncryptor.RSA_KEY, and
		// its 24 bytes from offset 32 become deskey. The whole decrypted block is then encrypted
		// under that key and sent back.
		int length = NumberUtil.byteArrayToInt(data, 0, 2);
		if (length == 31301) {
			byte[] primary_secret = TradeMessage.subBytes(data, 2, data.length - 2);
			// RSA
			primary_secret = PacketEncryptor.decrypt(PacketEncryptor.RSA_KEY, primary_secret);

			byte[] third_des = TradeMessage.subBytes(primary_secret, 32, 24);
			deskey = third_des;

			// 加密
			primary_secret = PacketEncryptor.encrypt(third_des, primary_secret);

			// The reply frame is a 4-byte total length, then a 2-byte protocol number 31302, then
			// the encrypted body. For example, a 64-byte body gives a length field of 70.
			byte[] xxx_datas = new byte[primary_secret.length + 6];

			int len = primary_secret.length + 6;

			byte[] head = NumberUtil.intToByteArray(len, 4);
			byte[] headb = NumberUtil.intToByteArray(31302, 2);
			NumberUtil.arrayCopy(head, xxx_datas, 0);
			NumberUtil.arrayCopy(headb, xxx_datas, 4);
			NumberUtil.arrayCopy(primary_secret, xxx_datas, 6);
			ISRECEIVEDATAOVER = false;
			if (socket_conn != null && socket_conn.isConnected()) {
				socket_conn.send(xxx_datas);
			}
		}
	}

}
