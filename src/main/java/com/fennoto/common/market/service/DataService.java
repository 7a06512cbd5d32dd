/*
 * Keeps one socket session to the quote server and matches each reply to its request by sequence
 * number. A search method hands the model's request fields to sendTo, which frames them and files
 * the model in waiting under that number. When taken, the model also becomes last (and model) with
 * state 0. SocketConn's reader calls receiveResponse, which routes pushes to push() and otherwise
 * takes the model out of waiting, decodes the body into it by reflection over the field-name
 * strings, and sets its state. run() waits on last and then signals the handler. A login must come
 * first, since sendTo fails every model while no socket is connected.
 */
package com.fennoto.common.market.service;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ExitHandler;
import com.fennoto.common.market.VersionHandler;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.BasePriceModel;
import com.fennoto.common.market.model.Broker;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsCategoryChildren;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.StockSectionChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client of the quote server: one socket (SocketConn), one pending model at a time in
 * {@link #model}, pushes handed to {@link #currActivity}.
 * <p>
 * <b>Wire format.</b> Every frame is an int32 length that counts itself, then the body. All
 * numbers are big-endian (int32 as NumberUtil.intToByteArray/byteArrayToInt, float32 IEEE 754),
 * a string is a uint16 byte count plus UTF-8 (DataOutputStream.writeUTF), a byte is one char
 * code, a list is an int32 count and then its items.
 * <ul>
 * <li>Login (86-byte frame, kept in GlobalUtil.userLoginInfo): length 86, int32 10000, int32
 * type (0 plain, 1 MD5, 2 group, 3 trade), user id in 32 bytes, password (or MD5 hex) in 32
 * bytes, extra (x, or the broker key for MD5) in 10 bytes, each UTF-8 padded with zeros. Reply
 * body (79 bytes): int32 10001, user id in 32 bytes, int32 type, 2 zero bytes, int32 result at
 * offset 42 (0 ok, -1..-11 as LoginActivity shows them), 33-byte session id at offset 46.</li>
 * <li>Request body: int32 protocol, int32 sequence number, then the request's fields. Reply body:
 * int32 protocol (request + 1, or 15008 for an index price), int32 sequence number, int32 status
 * (0 ok, else the request failed and nothing follows), then the reply's fields.</li>
 * <li>Push body (no sequence number): int32 protocol, then 11011 snapshot = code, int32
 * resProtocal, price fields; 11014 deal = code, {@link #TRADE_ROW}; 11018 broker queue = code,
 * byte 1 buy / 0 sell, int32 list of broker codes; 30004 shutdown = int32 reason.</li>
 * </ul>
 * Requests (fields in order) and replies; a "row" list is an int32 count then rows whose fields
 * are named by the constants below, typed as the model's field (int32, float32, string, byte):
 * <pre>
 * 10004 properties  model os softType version brokerKey        -> status only
 * 10006 channel     code on(1)/off(0) channel                   -> status only
 * 10012 ping                                                    -> status only
 * 15004 code search reqKey reqMax marketCodes reqLan            -> rows CODE_ROW
 * 15037 code ext    (same as 15004)                             -> rows CODE_ROW
 * 15063 price       reqCode reqType reqLan                      -> 15064 STOCK_PRICE, or 15008 INDEX_PRICE
 * 15014 teletext    reqCode reqLan                              -> teletextMsg
 * 15012 history     reqCode reqType(7 minutes, 3 day, 4 week) reqParam reqMax
 *                   -> type 7: prvClosePrice date time int32-list timeRange, rows TIMER_ROW;
 *                      3/4: rows KLINE_ROW, oldest first
 * 15010 deals       reqKey reqMax reqLan                        -> prvClosePrice, rows TRADE_ROW
 * 15016 rank        byte reqCode byte reqGroup reqSort reqMax reqLan -> rows RANK_ROW
 * 15033 multi names string-list codes reqLan                    -> rows MULTI_ROW
 * 15035 multi data  string-list codes reqLan                    -> rows MULTI_ROW
 * 15029 info        reqCode reqType reqLan                      -> STOCK_INFO
 * 15039 news cats   reqLan                                      -> rows NEWS_CATEGORY_ROW
 * 15041 news list   newsClassifyId fromPos reqNum reqLan        -> resFromPos resNum totalRecords, rows NEWS_ROW
 * 15045 stock news  reqCode mineType fromPos reqNum reqLan      -> as 15041
 * 15043 news detail newsId reqLan                               -> NEWS_DETAIL
 * 15055 F10 list    reqCode reqLan                              -> rows SECTION_ROW
 * 15057 F10 text    reqCode sectionId reqLan                    -> SECTION_DETAIL
 * 15049 brokers     reqStockCode                                -> rows BROKER_ROW, buy side then sell side
 * 15051 names       int32-list broker codes                     -> rows BROKER_ROW
 * 15053 version     softType                                    -> latest version string
 * </pre>
 */
public class DataService implements Runnable {

	public static final String LOG_TAG = "DataService";

	/** model.state values and message codes. */
	public static final int SUCCESS = 1;
	/**
	 * FAIL is set when nothing can be sent because there is no connection, SERVERFAIL when a
	 * reply's status is not 0, and TIMEOUT by run(). State 0, which has no name here, means still
	 * waiting.
	 */
	public static final int FAIL = 2;
	public static final int TIMEOUT = 3;
	private static final int SERVERFAIL = 4;

	private static final int LOGIN = 10000;
	private static final int PROPERTIES = 10004;
	/**
	 * Each request protocol is its reply protocol minus one, matching the reply rule in the class
	 * doc.
	 */
	private static final int TRADE_DETAIL = Const.TRADE_DETAIL_RES_PROTOCAL - 1;
	private static final int HISTORY = Const.STOCK_TIMER_RES_PROTOCAL - 1;
	private static final int TELETEXT = Const.STOCK_DETAIL_RES_PROTOCAL - 1;
	private static final int PRICE = Const.STOCK_PRICE_RES_PROTOCAL_L10 - 1;

	/**
	 * These strings drive read(). Each name is a public field of the target class, read in the
	 * order listed, with the wire type taken from the field's Java type. Reordering or renaming a
	 * name changes how the bytes are read.
	 */
	public static final String CODE_ROW = "code name accuracy type";
	/**
	 * levels() appends 60 names, six for each of ten book levels, after tickCount.
	 */
	public static final String STOCK_PRICE = "code name accuracy itemType lotSize date time nominalPrice prvClosePrice"
			+ " openPrice highPrice lowPrice share turnover liangBi pe neiPan waiPan tickCount" + levels();
	public static final String INDEX_PRICE = "code name accuracy date time nominalPrice prvClosePrice openPrice"
			+ " highPrice lowPrice share turnover rise unchg down";
	public static final String TIMER_ROW = "time price share turnover direction";
	public static final String KLINE_ROW = "date openPrice highPrice lowPrice closePrice share turnover";
	public static final String TRADE_ROW = "time price share turnover direction type brokerNo";
	public static final String RANK_ROW = "code name type accuracy nominalPrice prvClosePrice indicator";
	public static final String MULTI_ROW = "code name accuracy type nominalPrice prvClosePrice openPrice highPrice"
			+ " lowPrice share turnover buyPrice sellPrice buyVolumn sellVolumn liangBi pe currency";
	public static final String STOCK_INFO = "name accuracy itemType currencyCode lotSize nominalPrice buyPrice sellPrice";
	public static final String NEWS_CATEGORY_ROW = "categoryId categoryName";
	public static final String NEWS_ROW = "newsId title source issueDate issueDateStr issueTimeStr";
	public static final String NEWS_DETAIL = "title source issueDate text";
	public static final String SECTION_ROW = "sectionId sectionName";
	public static final String SECTION_DETAIL = "stockName context";
	public static final String BROKER_ROW = "brokerCode brokerName";

	/** Ten levels of the book: buyPrice buyVolume buyBrokers sellPrice sellVolume sellBrokers, then 2..10. */
	private static String levels() {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			// Level 1 has no suffix (buyPrice), and the other levels carry their number (buyPrice2
			// up to sellBrokers10).
			String n = i == 1 ? "" : String.valueOf(i);
			b.append(" buyPrice").append(n).append(" buyVolume").append(n).append(" buyBrokers").append(n)
					.append(" sellPrice").append(n).append(" sellVolume").append(n).append(" sellBrokers").append(n);
		}
		return b.toString();
	}

	private static DataService dataService;

	/** The request in flight; callers poll its state and set this back to null. */
	public MainModel model;
	/** ms that run() has waited for the reply; 10000 or more means the network is dead. */
	public int timer;
	/** Time of the last frame received. */
	public long activeTime;
	public SocketConn conn;
	/** Receiver of pushes (its push* methods). */
	public Activity currActivity;

	private Handler handler;
	private int serverIndex;
	private int seq;
	private MainModel last;
	/**
	 * Models sent and not yet answered, keyed by sequence number. sendTo and the reader thread
	 * touch this map from different threads. An entry leaves only when a reply with its number
	 * arrives, or when login clears the map.
	 */
	private final Map<Integer, MainModel> waiting = new ConcurrentHashMap<Integer, MainModel>();
	/**
	 * A code-to-name cache filled from every broker reply; queryBrokerNames answers from it
	 * without asking the server when every code is known.
	 */
	private final Map<Integer, String> brokerNames = new ConcurrentHashMap<Integer, String>();
	/**
	 * The last minute series and K-line decoded; pushHistory extends them with snapshot pushes for
	 * the same code.
	 */
	private TimerGraphics lastTimer;
	private KLine lastKLine;

	private DataService() {
	}

	/** The one instance; the index picks GlobalUtil.serverList's entry for the next login. No I/O. */
	public static synchronized DataService getInstance(int serverIndex) {
		if (dataService == null) {
			dataService = new DataService();
		}
		dataService.serverIndex = serverIndex;
		return dataService;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Waits for the last request's reply (10 s since it was sent), then sends what=0 to the handler. */
	public void run() {
		// Only the request sent last is watched. A newer sendTo does not change m, but it resets
		// timer, so the wait starts over.
		MainModel m = last;
		// Polls every 20 ms. timer counts only slept time, so the loop makes at most TIME_OUT / 20
		// polls.
		while (m != null && m.state == 0 && timer < Const.TIME_OUT) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
			timer += 20;
		}
		// A model still at 0 after the wait becomes TIMEOUT. It stays in waiting, so a late reply
		// still decodes into it and sets SUCCESS.
		if (m != null && m.state == 0) {
			m.state = TIMEOUT;
		}
		// The handler is signalled in every case, whether success, failure, timeout or interrupt,
		// and must read model.state itself.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	// ---------------------------------------------------------------- session

	public int login(String id, String pwd, String x) {
		return login(loginFrame(0, id, pwd, x));
	}

	public int loginMD5(String id, String broker, String md5, String x) {
		return login(loginFrame(1, id, md5, broker));
	}

	public int loginGroup(String id, String pwd, String x) {
		return login(loginFrame(2, id, pwd, x));
	}

	public int loginTrade(String id, String pwd, String x) {
		return login(loginFrame(3, id, pwd, x));
	}

	/** Connects to the chosen server and sends the 86-byte login frame; returns the result code. */
	public int login(byte[] packet) {
		GlobalUtil.userLoginInfo = packet;
		// The old socket is closed and the unanswered requests are dropped, so no reply from the
		// old session can fill their models.
		if (conn != null) {
			conn.closeAll();
			conn = null;
		}
		waiting.clear();
		try {
			conn = new SocketConn(SocketConn.RS_TYPE_ASYNCHRONISM, serverIndex, this);
		} catch (ConnectionException e) {
			// -100 marks a failed connection and lies outside the server's 0 and -1..-11 results.
			return -100;
		}
		byte[] reply = conn.sendAndReceive(packet);
		// A missing reply, or one shorter than the 79-byte reply body, is reported as 1.
		if (reply == null || reply.length < 79) {
			return 1;
		}
		// The result sits at 4 (protocol) + 32 (user id) + 4 (type) + 2 zero bytes = offset 42,
		// and the session id follows at 46.
		int result = NumberUtil.byteArrayToInt(reply, 42, 4);
		if (result == 0) {
			// subArray copies min(sessionId length, 79 - 46 = 33) bytes into the existing
			// GlobalUtil.sessionId array.
			NumberUtil.subArray(reply, GlobalUtil.sessionId, 46);
			GlobalUtil.loginSucc = 0;
			activeTime = System.currentTimeMillis();
		} else {
			conn.closeAll();
		}
		return result;
	}

	private static byte[] loginFrame(int type, String id, String pwd, String x) {
		// The layout is: length at 0, protocol at 4, type at 8, id at 12..43, password at 44..75
		// and extra at 76..85, 86 bytes in all.
		byte[] frame = new byte[86];
		NumberUtil.arrayCopy(NumberUtil.intToByteArray(86, 4), frame, 0);
		NumberUtil.arrayCopy(NumberUtil.intToByteArray(LOGIN, 4), frame, 4);
		NumberUtil.arrayCopy(NumberUtil.intToByteArray(type, 4), frame, 8);
		put(frame, 12, 32, id);
		put(frame, 44, 32, pwd);
		put(frame, 76, 10, x);
		return frame;
	}

	private static void put(byte[] frame, int off, int len, String s) {
		byte[] b = utf8(s);
		// Longer text is cut at len bytes; shorter text leaves the rest of the field at the zeros
		// of the new array.
		System.arraycopy(b, 0, frame, off, Math.min(len, b.length));
	}

	private static byte[] utf8(String s) {
		try {
			return (s == null ? "" : s).getBytes("UTF-8");
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * No model is passed, so the session messages below are not tracked, and their replies are
	 * dropped except for the version check in receiveResponse.
	 */
	public void sendProperties(String model, String os, String softType, String version, String brokerKey) {
		send(PROPERTIES, null, model, os, softType, version, brokerKey);
	}

	public void checkVersion(String softType) {
		send(Const.MDPTPT_RESPONSEAPPLASTVERSIONINFO - 1, null, softType);
	}

	public void checkSocket(int type) {
		send(Const.PING_REQUEST_CODE, null);
	}

	public void requestItemChannel(String code, int on, int channel) {
		send(Const.QUERY_ITEM_DATA, null, code, on, channel);
	}

	// ---------------------------------------------------------------- queries

	public void searchCode(StockCode m) {
		send(Const.STOCK_CODE_RES_PROTOCAL - 1, m, m.reqKey, m.reqMax, m.marketCodes, GlobalUtil.language);
	}

	public void searchCodeExt(StockCode m) {
		send(Const.STOCK_CODE_RES_PROTOCAL_EXT - 1, m, m.reqKey, m.reqMax, m.marketCodes, GlobalUtil.language);
	}

	public void searchPrice(StockPrice m) {
		send(PRICE, m, m.reqCode, m.reqType, GlobalUtil.language);
	}

	public void searchItemMessageInTeletxt(StockPrice m) {
		send(TELETEXT, m, m.reqCode, GlobalUtil.language);
	}

	public void searchTimerGraphics(TimerGraphics m) {
		send(HISTORY, m, m.reqCode, m.reqType, m.reqParam, m.reqMax);
	}

	public void searchKLine(KLine m) {
		send(HISTORY, m, m.reqCode, m.reqType, m.reqParam, m.reqMax);
	}

	public void searchTrade(Trade m) {
		send(TRADE_DETAIL, m, m.reqKey, m.reqMax, GlobalUtil.language);
	}

	public void searchRank(Rank m) {
		send(Const.STOCK_RANK_RES_PROTOCAL - 1, m, m.reqCode, m.reqGroup, m.reqSort, m.reqMax, GlobalUtil.language);
	}

	public void searchMultiStock(MultiStock m) {
		send(Const.MULTI_STOCK_RES_PROTOCAL - 1, m, m.codes, GlobalUtil.language);
	}

	public void searchMultiStockData(MultiStock m) {
		send(Const.MULTI_DATA_RES_PROTOCAL - 1, m, m.codes, GlobalUtil.language);
	}

	public void searchStockInfo(StockInfo m) {
		send(Const.STOCK_INFO_RES_PROTOCAL - 1, m, m.reqCode, m.reqType, GlobalUtil.language);
	}

	public void searchNewsCategory(NewsCategory m) {
		send(Const.MDPTPT_RESPONSE_NEWSCLASSIFY - 1, m, GlobalUtil.language);
	}

	public void searchNewsList(NewsList m) {
		send(Const.MDPTPT_RESPONSE_CLASSIFY_NEWS_PAGE - 1, m, m.newsClassifyId, m.fromPos, m.reqNum, GlobalUtil.language);
	}

	public void searchStockNews(NewsMine m) {
		send(Const.MDPTPT_RESPONSEITEMMINES_PAGE - 1, m, m.reqCode, m.mineType, m.fromPos, m.reqNum, GlobalUtil.language);
	}

	public void searchNewsDetail(NewsDetail m) {
		send(Const.MDPTPT_RESPONSENEWS_CONTEXT - 1, m, m.newsId, GlobalUtil.language);
	}

	public void searchStockSection(StockSection m) {
		send(Const.MDPTPT_RESPONSEMOBILEF10_CLASSIFY - 1, m, m.reqCode, GlobalUtil.language);
	}

	public void searchSectionDetail(SectionDetail m) {
		send(Const.MDPTPT_RESPONSEMOBILEF10_CONTEXT - 1, m, m.reqCode, m.sectionId, GlobalUtil.language);
	}

	/**
	 * The list is emptied first; decode refills it from the reply's rows, buy side then sell side.
	 */
	public void queryBrokerList(BrokerList m, boolean async) {
		m.brokers.clear();
		send(Const.QUERY_BROKER_LIST, m, m.reqStockCode);
	}

	/**
	 * Names the brokers in m. With async false (pushes, on the reader thread) the names known from
	 * earlier replies are filled in at once, and only unknown codes go to the server.
	 */
	public void queryBrokerNames(BrokerList m, boolean async) {
		// known stays true only if every code already has a cached name; a single miss sends the
		// whole code list.
		int[] codes = new int[m.brokers.size()];
		boolean known = true;
		for (int i = 0; i < codes.length; i++) {
			Broker b = m.brokers.get(i);
			codes[i] = b.brokerCode;
			b.brokerName = brokerNames.get(b.brokerCode);
			known &= b.brokerName != null;
		}
		// With async true the request is sent even when every name is known, and take is true, so
		// m becomes the pending model. With async false take is false, so push handling on the
		// reader thread does not replace the pending model or the request run() watches.
		if (!async && known) {
			m.state = SUCCESS;
			return;
		}
		sendTo(Const.QUERY_BROKER_NAMES, m, async, codes);
	}

	// ---------------------------------------------------------------- framing

	/** Builds the frame and queues it; with no connection the model fails at once. */
	private void send(int protocol, MainModel m, Object... fields) {
		sendTo(protocol, m, true, fields);
	}

	/** take false: m is filled when the reply comes, but is not made the pending model. */
	private synchronized void sendTo(int protocol, MainModel m, boolean take, Object... fields) {
		// Being synchronized keeps the seq increment and the model, last and timer updates from
		// interleaving between threads.
		int id = ++seq;
		if (m != null && take) {
			m.state = 0;
			// While GlobalUtil.modelLock is set, the new request is still tracked in last and
			// waiting but does not replace model.
			if (!GlobalUtil.modelLock) {
				model = m;
			}
			last = m;
			timer = 0;
		}
		// With no socket, timer jumps to TIME_OUT, so a waiting run() stops at its next check, and
		// the model fails at once without entering waiting.
		if (conn == null || !conn.isConnected()) {
			if (m != null) {
				timer = Const.TIME_OUT;
				m.state = FAIL;
			}
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// This placeholder length is overwritten below with the frame's full size, which also
			// counts these 4 bytes. A ping, with no fields, is 4 + 4 + 4 = 12 bytes.
			out.writeInt(0);
			out.writeInt(protocol);
			out.writeInt(id);
			for (Object f : fields) {
				write(out, f);
			}
			byte[] frame = bytes.toByteArray();
			NumberUtil.arrayCopy(NumberUtil.intToByteArray(frame.length, 4), frame, 0);
			// The model is filed before the frame is sent, so a reply that arrives right after
			// send still finds it.
			if (m != null) {
				waiting.put(id, m);
			}
			conn.send(frame);
		} catch (IOException e) {
			Log.e(LOG_TAG, "send(): " + e);
		}
	}

	private static void write(DataOutputStream out, Object f) throws IOException {
		// The boxed type decides the encoding: Integer as int32, Character as one byte, String[]
		// and int[] as an int32 count and then the items, and anything else, with null as "",
		// through writeUTF.
		if (f instanceof Integer) {
			out.writeInt((Integer) f);
		} else if (f instanceof Character) {
			// Only the low 8 bits of the char go out.
			out.writeByte((Character) f);
		} else if (f instanceof String[]) {
			String[] a = (String[]) f;
			out.writeInt(a.length);
			for (String s : a) {
				out.writeUTF(s);
			}
		} else if (f instanceof int[]) {
			int[] a = (int[]) f;
			out.writeInt(a.length);
			for (int i : a) {
				out.writeInt(i);
			}
		} else {
			out.writeUTF(f == null ? "" : f.toString());
		}
	}

	/** Reads the named fields of o in order, each typed as the field (int, float, byte char, string). */
	public static void read(DataInputStream in, Object o, String fields) throws Exception {
		// getField finds public fields only, inherited ones included. A name with no such field
		// throws NoSuchFieldException, which ends the decoding of that frame.
		for (String name : fields.split(" ")) {
			Field f = o.getClass().getField(name);
			Class<?> t = f.getType();
			if (t == int.class) {
				f.setInt(o, in.readInt());
			} else if (t == float.class) {
				f.setFloat(o, in.readFloat());
			} else if (t == char.class) {
				// The byte is widened through char, so a negative byte such as -1 becomes 0xFFFF.
				f.setChar(o, (char) in.readByte());
			} else {
				f.set(o, in.readUTF());
			}
		}
	}

	private static void rows(DataInputStream in, List list, Class<?> c, String fields) throws Exception {
		list.clear();
		// A zero or negative count gives an empty list, and each row class needs a public
		// no-argument constructor for newInstance.
		for (int n = in.readInt(); n > 0; n--) {
			Object o = c.newInstance();
			read(in, o, fields);
			list.add(o);
		}
	}

	/** Called by SocketConn with each frame body (its length removed). */
	public void receiveResponse(byte[] body) {
		// Any frame, push or reply, counts as activity.
		activeTime = System.currentTimeMillis();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			int protocol = in.readInt();
			// Shutdown and every protocol from 11001 to 11999 are pushes with no sequence number;
			// everything else is read as a reply.
			if (protocol == Const.MDPType_CmdShutdownGuest || (protocol > 11000 && protocol < 12000)) {
				push(protocol, in);
				return;
			}
			// The number is removed from waiting even when the status is bad, so each model is
			// answered once. An unknown number, from an untracked request or one dropped at login,
			// gives null.
			MainModel m = waiting.remove(in.readInt());
			int status = in.readInt();
			// The version reply is handled before the null check because checkVersion sends no
			// model. A non-empty version that differs from GlobalUtil.softVersion is stored, and
			// VersionHandler is signalled.
			if (protocol == Const.MDPTPT_RESPONSEAPPLASTVERSIONINFO && status == 0) {
				String version = in.readUTF();
				if (version.length() > 0 && !version.equals(GlobalUtil.softVersion)) {
					GlobalUtil.softVersionUpdate = version;
					if (VersionHandler.getVersionHandler() != null) {
						VersionHandler.getVersionHandler().sendEmptyMessage(0);
					}
				}
			}
			if (m == null) {
				return;
			}
			// On a non-zero status the body ends here, so nothing is decoded and the model gets
			// SERVERFAIL.
			if (status != 0) {
				m.state = SERVERFAIL;
				return;
			}
			m.protocal = protocol;
			decode(protocol, m, in);
			// SUCCESS is set only after decode returns. If decode throws, the state is left as it
			// was, and a state still at 0 becomes TIMEOUT in run().
			m.state = SUCCESS;
		} catch (Exception e) {
			Log.e(LOG_TAG, "receiveResponse(): " + e);
		}
	}

	private void decode(int protocol, MainModel m, DataInputStream in) throws Exception {
		// Dispatch is by model class. StockPrice serves two requests that the reply protocol tells
		// apart: the teletext reply carries one string, and any other reply carries a full price
		// record.
		if (m instanceof StockCode) {
			rows(in, ((StockCode) m).subList, StockCodeChildren.class, CODE_ROW);
		} else if (m instanceof StockPrice && protocol == Const.STOCK_DETAIL_RES_PROTOCAL) {
			((StockPrice) m).teletextMsg = in.readUTF();
		} else if (m instanceof StockPrice) {
			StockPrice sp = (StockPrice) m;
			sp.resProtocal = protocol;
			sp.child = price(protocol, in);
		} else if (m instanceof TimerGraphics) {
			TimerGraphics tg = (TimerGraphics) m;
			// A minute reply holds the previous close, date and time, then an int32 count with
			// that many timeRange values, then the rows.
			read(in, tg, "prvClosePrice date time");
			tg.timeRange = new int[in.readInt()];
			for (int i = 0; i < tg.timeRange.length; i++) {
				tg.timeRange[i] = in.readInt();
			}
			rows(in, tg.subList, TimerGraphicsChildren.class, TIMER_ROW);
			// The res* fields are copied from the request because the reply does not repeat them;
			// for a K-line, resMax is the number of rows actually received.
			tg.resCode = tg.reqCode;
			lastTimer = tg;
		} else if (m instanceof KLine) {
			KLine k = (KLine) m;
			rows(in, k.subList, KLineChildren.class, KLINE_ROW);
			k.resCode = k.reqCode;
			k.resType = k.reqType;
			k.resParam = k.reqParam;
			k.resMax = k.subList.size();
			lastKLine = k;
		} else if (m instanceof Trade) {
			Trade t = (Trade) m;
			t.prvClosePrice = in.readFloat();
			rows(in, t.subList, TradeChildren.class, TRADE_ROW);
			t.resKey = t.reqKey;
		} else if (m instanceof Rank) {
			rows(in, ((Rank) m).subList, RankChildren.class, RANK_ROW);
		} else if (m instanceof MultiStock) {
			rows(in, ((MultiStock) m).subList, MultiStockChildren.class, MULTI_ROW);
		} else if (m instanceof StockInfo) {
			((StockInfo) m).resProtocal = protocol;
			read(in, m, STOCK_INFO);
		} else if (m instanceof NewsCategory) {
			rows(in, ((NewsCategory) m).subList, NewsCategoryChildren.class, NEWS_CATEGORY_ROW);
		} else if (m instanceof NewsList) {
			read(in, m, "resFromPos resNum totalRecords");
			rows(in, ((NewsList) m).subList, NewsListChildren.class, NEWS_ROW);
		} else if (m instanceof NewsMine) {
			read(in, m, "resFromPos resNum totalRecords");
			rows(in, ((NewsMine) m).subList, NewsListChildren.class, NEWS_ROW);
		} else if (m instanceof NewsDetail) {
			read(in, m, NEWS_DETAIL);
		} else if (m instanceof StockSection) {
			rows(in, ((StockSection) m).subList, StockSectionChildren.class, SECTION_ROW);
		} else if (m instanceof SectionDetail) {
			read(in, m, SECTION_DETAIL);
		} else if (m instanceof BrokerList) {
			BrokerList bl = (BrokerList) m;
			// Both broker replies carry code/name rows, and every name goes into brokerNames. A
			// queue reply replaces the list with the rows. A names reply keeps the list's own
			// codes and order and only fills names from the cache, which leaves null for codes the
			// server did not return.
			Vector<Broker> named = new Vector<Broker>();
			rows(in, named, Broker.class, BROKER_ROW);
			for (Broker b : named) {
				brokerNames.put(b.brokerCode, b.brokerName);
			}
			if (protocol == Const.RESPONSE_BROKER_LIST) {
				bl.brokers.clear();
				bl.brokers.addAll(named);
			} else {
				for (Broker b : bl.brokers) {
					b.brokerName = brokerNames.get(b.brokerCode);
				}
			}
		}
	}

	private static Object price(int protocol, DataInputStream in) throws Exception {
		// An index reply protocol selects the shorter index layout; anything else is read as a
		// stock record with ten book levels.
		Object child = protocol == Const.INDEX_PRICE_RES_PROTOCAL ? new IndexPriceChildren() : new StockPriceChildren();
		read(in, child, protocol == Const.INDEX_PRICE_RES_PROTOCAL ? INDEX_PRICE : STOCK_PRICE);
		return child;
	}

	// ---------------------------------------------------------------- pushes

	private void push(int protocol, DataInputStream in) throws Exception {
		// A shutdown push carries no code, only the int32 reason.
		if (protocol == Const.MDPType_CmdShutdownGuest) {
			ExitHandler exit = ExitHandler.getInstance(null);
			exit.setReason(in.readInt());
			exit.sendEmptyMessage(0);
			return;
		}
		String code = in.readUTF();
		// currActivity is read once, so all handling of this push goes to one activity even if the
		// field changes meanwhile.
		Activity a = currActivity;
		if (protocol == Const.TTFRAME_DATA_LASTSNAPSHOT) {
			StockPrice sp = new StockPrice();
			sp.reqCode = code;
			sp.resProtocal = in.readInt();
			sp.child = price(sp.resProtocal, in);
			sp.state = SUCCESS;
			pushLed(code, (BasePriceModel) sp.child);
			MainModel pending = model;
			// When the activity has no pushStockPrice, the snapshot becomes the pending model and
			// the handler is signalled. This happens only if the model is not locked and no
			// request is waiting (pending is null or already finished), so an in-flight request is
			// not displaced.
			if (!invoke(a, "pushStockPrice", StockPrice.class, sp) && handler != null && !GlobalUtil.modelLock
					&& (pending == null || pending.state != 0)) {
				model = sp;
				handler.sendEmptyMessage(0);
			}
			// History updates and handlePush run for every snapshot, whether or not pushStockPrice
			// was found.
			pushHistory(a, code, (BasePriceModel) sp.child);
			if (a instanceof BaseActivity) {
				((BaseActivity) a).handlePush(sp);
			}
		} else if (protocol == Const.TTFRAME_DATA_TRADETICK) {
			TradeChildren tc = new TradeChildren();
			read(in, tc, TRADE_ROW);
			// pushTrade is tried first, and pushTradeChild only when the activity lacks pushTrade.
			if (!invoke(a, "pushTrade", TradeChildren.class, tc)) {
				invoke(a, "pushTradeChild", TradeChildren.class, tc);
			}
		} else if (protocol == Const.PUSH_RESPONSE_BROKER_LIST) {
			// A missing pushBrokersData method is ignored, and the codes are passed as read,
			// without names.
			boolean buy = in.readByte() == 1;
			int[] ids = new int[in.readInt()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = in.readInt();
			}
			if (a != null) {
				try {
					a.getClass().getMethod("pushBrokersData", int[].class, boolean.class).invoke(a, ids, buy);
				} catch (NoSuchMethodException e) {
				}
			}
		}
	}

	/**
	 * Looks up a public method that takes exactly this parameter type. An exception thrown inside
	 * that method comes back wrapped, propagates to receiveResponse's catch and is logged there.
	 */
	private static boolean invoke(Activity a, String method, Class<?> type, Object arg) throws Exception {
		if (a == null) {
			return false;
		}
		try {
			a.getClass().getMethod(method, type).invoke(a, arg);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** Channel 6: the LED ticker rows in GlobalUtil.LEDMultiStock follow the pushed prices. */
	private static void pushLed(String code, BasePriceModel p) {
		MultiStock led = GlobalUtil.LEDMultiStock;
		if (led == null) {
			return;
		}
		// Every row with this code is updated, so a code listed twice on the ticker changes in
		// both rows.
		for (Object o : led.subList) {
			MultiStockChildren c = (MultiStockChildren) o;
			if (code.equals(c.code)) {
				c.nominalPrice = p.nominalPrice;
				c.prvClosePrice = p.prvClosePrice;
				c.highPrice = p.highPrice;
				c.lowPrice = p.lowPrice;
				c.share = p.share;
				c.turnover = p.turnover;
			}
		}
	}

	/** The last minute series and K-line answered for this code take the pushed price. */
	private void pushHistory(Activity a, String code, BasePriceModel p) throws Exception {
		TimerGraphics tg = lastTimer;
		if (tg != null && code.equals(tg.reqCode)) {
			TimerGraphicsChildren last = tg.subList.isEmpty() ? null : (TimerGraphicsChildren) tg.subList.lastElement();
			// Times are HHMMSS, so dividing by 100 compares HHMM. A push at 93045 after a last row
			// at 93010 updates that row, while one at 93100 appends a new row that carries only
			// time and price.
			if (last == null || p.time / 100 > last.time / 100) {
				last = new TimerGraphicsChildren();
				last.time = p.time;
				tg.subList.add(last);
			}
			last.price = p.nominalPrice;
			invoke(a, "pushTimerGraphics", TimerGraphics.class, tg);
		}
		KLine k = lastKLine;
		// Only the newest bar changes: its close becomes the pushed price, and its high and low
		// widen to include it.
		if (k != null && code.equals(k.reqCode) && !k.subList.isEmpty()) {
			KLineChildren bar = (KLineChildren) k.subList.lastElement();
			bar.closePrice = p.nominalPrice;
			bar.highPrice = Math.max(bar.highPrice, p.nominalPrice);
			bar.lowPrice = Math.min(bar.lowPrice, p.nominalPrice);
			invoke(a, "pushKLine", KLine.class, k);
		}
	}
}
