/*
 * STAND-IN (test scope): a local quote server for the tests and the start runner, in place of the
 * real market data server. It speaks the wire format defined in
 * com.fennoto.common.market.service.DataService and computes every answer from the small data
 * files in stubs/data/quote_*.txt (17 codes, the trading day 2026-12-14): code search, price and
 * book, ranks, multi-stock rows, minute trend, deals, day and week K-lines, teletext message, broker
 * queues, news, F10 sections, version, logins. It pushes on the channels a client subscribes to.
 * Listens on 127.0.0.1 with a port chosen by the OS: start(), getPort(), stop().
 */
package com.fennoto.stubs;

import com.fennoto.common.common.util.Const;
import com.fennoto.common.market.model.Broker;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DataService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteServer {

	static final int DATE = 20261214;

	/** One code of quote_stocks.txt with its minute series, days, book, deals and queues. */
	static class Item {
		String code;
		char type;
		int accuracy, lotSize;
		String currency;
		float prvClose, pe;
		String[] names;
		int[] times;
		float[] prices, shares;
		List<String[]> days = new ArrayList<String[]>();
		List<String[]> book = new ArrayList<String[]>();
		List<String[]> deals = new ArrayList<String[]>();
		Map<String, int[]> queues = new HashMap<String, int[]>();
		String teletext = "";
		List<String[]> f10 = new ArrayList<String[]>();

		boolean index() {
			return type == 'I';
		}

		float nominal() {
			return prices[prices.length - 1];
		}

		String name(int lan) {
			return names[lan == 2 ? 1 : lan == 0 ? 2 : 0];
		}
	}

	final Map<String, Item> items = new LinkedHashMap<String, Item>();
	final Map<Integer, String[]> brokers = new HashMap<Integer, String[]>();
	final List<String[]> categories, news, users, versions;

	/** When true, requests after the login get no reply (to test timeouts). */
	public volatile boolean silent;

	private ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	public QuoteServer() throws IOException {
		this(new File("stubs/data"));
	}

	public QuoteServer(File dir) throws IOException {
		for (String[] r : rows(dir, "quote_stocks.txt")) {
			Item it = new Item();
			it.code = r[0];
			it.type = r[1].charAt(0);
			it.accuracy = Integer.parseInt(r[2]);
			it.lotSize = Integer.parseInt(r[3]);
			it.currency = r[4];
			it.prvClose = Float.parseFloat(r[5]);
			it.pe = Float.parseFloat(r[6]);
			it.names = new String[] { r[7], r[8], r[9] };
			items.put(it.code, it);
		}
		for (String[] r : rows(dir, "quote_minutes.txt")) {
			Item it = items.get(r[0]);
			String[] pts = r[1].split(" ");
			int[] range = timeRange(it.code);
			it.times = new int[pts.length];
			it.prices = new float[pts.length];
			it.shares = new float[pts.length];
			int t = range[0], s = 0;
			for (int i = 0; i < pts.length; i++) {
				if (t >= range[s + 1]) {
					s += 2;
					t = range[s];
				}
				String[] p = pts[i].split(":");
				it.times[i] = t;
				it.prices[i] = Float.parseFloat(p[0]);
				it.shares[i] = Float.parseFloat(p[1]);
				t = t % 10000 == 5900 ? t + 4100 : t + 100;
			}
		}
		for (String[] r : rows(dir, "quote_days.txt")) {
			items.get(r[0]).days.add(r);
		}
		for (String[] r : rows(dir, "quote_book.txt")) {
			items.get(r[0]).book.add(r);
		}
		for (String[] r : rows(dir, "quote_deals.txt")) {
			items.get(r[0]).deals.add(r);
		}
		for (String[] r : rows(dir, "quote_queue.txt")) {
			String[] ids = r[2].split(" ");
			// a side of the queue has 40 places, as the screens expect; places past the data stay 0 (empty)
			int[] q = new int[40];
			for (int i = 0; i < ids.length; i++) {
				q[i] = Integer.parseInt(ids[i]);
			}
			items.get(r[0]).queues.put(r[1], q);
		}
		for (String[] r : rows(dir, "quote_teletext.txt")) {
			items.get(r[0]).teletext = r[1];
		}
		for (String[] r : rows(dir, "quote_f10.txt")) {
			items.get(r[0]).f10.add(r);
		}
		for (String[] r : rows(dir, "quote_brokers.txt")) {
			brokers.put(Integer.valueOf(r[0]), r);
		}
		categories = rows(dir, "quote_news_categories.txt");
		news = rows(dir, "quote_news.txt");
		users = rows(dir, "quote_users.txt");
		versions = rows(dir, "quote_version.txt");
	}

	private static List<String[]> rows(File dir, String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.length() > 0) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	/** Trading sessions as HHMMSS pairs, by market letter. */
	static int[] timeRange(String code) {
		switch (code.charAt(0)) {
		case 'E':
			return new int[] { 93000, 120000, 130000, 160000 };
		case 'N':
			return new int[] { 93000, 160000 };
		default:
			return new int[] { 93000, 113000, 130000, 150000 };
		}
	}

	public void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("QuoteServer") {
			public void run() {
				while (!server.isClosed()) {
					try {
						Client c = new Client(server.accept());
						clients.add(c);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Client c : clients) {
			c.close();
		}
	}

	/** Sends the forced-logout push (30004) with this reason to every client. */
	public void shutdown(int reason) throws IOException {
		for (Client c : clients) {
			synchronized (c) {
				c.frame(Const.MDPType_CmdShutdownGuest).writeInt(reason);
				c.send();
			}
		}
	}

	/** Pushes the code's current data to every client on the channels it subscribed. */
	public void push(String code) throws Exception {
		for (Client c : clients) {
			c.push(code);
		}
	}

	// ---------------------------------------------------------------- one connection

	class Client extends Thread {
		final Socket socket;
		final Map<String, Set<Integer>> channels = new HashMap<String, Set<Integer>>();
		ByteArrayOutputStream bytes;

		Client(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		void close() throws IOException {
			socket.close();
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] body = new byte[in.readInt() - 4];
					in.readFully(body);
					synchronized (this) {
						answer(new DataInputStream(new java.io.ByteArrayInputStream(body)));
					}
				}
			} catch (Exception e) {
				clients.remove(this);
			}
		}

		DataOutputStream frame(int protocol) throws IOException {
			bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(0);
			out.writeInt(protocol);
			return out;
		}

		synchronized void send() throws IOException {
			byte[] b = bytes.toByteArray();
			b[0] = (byte) (b.length >> 24);
			b[1] = (byte) (b.length >> 16);
			b[2] = (byte) (b.length >> 8);
			b[3] = (byte) b.length;
			OutputStream os = socket.getOutputStream();
			os.write(b);
			os.flush();
		}

		void answer(DataInputStream in) throws Exception {
			int protocol = in.readInt();
			if (protocol == DataService.LOGIN) {
				login(in);
				return;
			}
			int seq = in.readInt();
			if (silent) {
				return;
			}
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			int reply = reply(protocol, in, new DataOutputStream(fields));
			DataOutputStream out = frame(reply > 0 ? reply : protocol + 1);
			out.writeInt(seq);
			if (reply < 0) {
				out.writeInt(1);
			} else {
				out.writeInt(0);
				out.write(fields.toByteArray());
			}
			send();
			if (protocol == Const.QUERY_ITEM_DATA) {
				push(lastCode);
			}
		}

		String lastCode;
		/** The language of the last price request, for the pushed names. */
		int lan = 1;

		/** Fills the 86-byte login frame's answer: result at offset 42, session id at 46. */
		void login(DataInputStream in) throws Exception {
			int type = in.readInt();
			String id = fixed(in, 32), pwd = fixed(in, 32);
			int result = id.length() == 0 ? 0 : -3;
			for (String[] u : users) {
				if (u[0].equals(id)) {
					boolean ok = type == 1 ? md5(u[1]).equalsIgnoreCase(pwd) : u[1].equals(pwd);
					result = ok ? Integer.parseInt(u[2]) : -4;
				}
			}
			DataOutputStream out = frame(DataService.LOGIN + 1);
			byte[] idBytes = Arrays.copyOf(id.getBytes(StandardCharsets.UTF_8), 32);
			out.write(idBytes);
			out.writeInt(type);
			out.writeShort(0);
			out.writeInt(result);
			out.write(Arrays.copyOf(UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.US_ASCII), 33));
			send();
		}

		/**
		 * Writes the reply fields of a request; returns 0 (reply = request + 1), another reply
		 * protocol, or -1 for an error reply.
		 */
		int reply(int protocol, DataInputStream in, DataOutputStream out) throws Exception {
			switch (protocol) {
			case Const.QUERY_ITEM_DATA: {
				lastCode = in.readUTF();
				int on = in.readInt(), channel = in.readInt();
				Set<Integer> set = channels.get(lastCode);
				if (set == null) {
					channels.put(lastCode, set = new HashSet<Integer>());
				}
				if (on == 1) {
					set.add(channel);
				} else {
					set.remove(channel);
				}
				return items.containsKey(lastCode) ? 0 : -1;
			}
			case DataService.PROPERTIES:
			case Const.PING_REQUEST_CODE:
				return 0;
			case Const.STOCK_CODE_RES_PROTOCAL - 1:
			case Const.STOCK_CODE_RES_PROTOCAL_EXT - 1:
				return searchCode(in.readUTF(), in.readInt(), in.readUTF(), in.readInt(), out);
			case DataService.PRICE: {
				Item it = items.get(in.readUTF());
				in.readInt();
				lan = in.readInt();
				if (it == null) {
					return -1;
				}
				writePrice(it, lan, out);
				return it.index() ? Const.INDEX_PRICE_RES_PROTOCAL : 0;
			}
			case DataService.TELETEXT: {
				Item it = items.get(in.readUTF());
				if (it == null) {
					return -1;
				}
				out.writeUTF(it.teletext);
				return 0;
			}
			case DataService.HISTORY:
				return history(items.get(in.readUTF()), in.readInt(), in.readInt(), in.readInt(), out);
			case DataService.TRADE_DETAIL: {
				Item it = items.get(in.readUTF());
				int max = in.readInt();
				if (it == null) {
					return -1;
				}
				out.writeFloat(it.prvClose);
				List<TradeChildren> deals = deals(it);
				list(out, deals.subList(Math.max(0, deals.size() - max), deals.size()), DataService.TRADE_ROW);
				return 0;
			}
			case Const.STOCK_RANK_RES_PROTOCAL - 1:
				return rank((char) in.readByte(), (char) in.readByte(), in.readInt(), in.readInt(), in.readInt(), out);
			case Const.MULTI_STOCK_RES_PROTOCAL - 1:
			case Const.MULTI_DATA_RES_PROTOCAL - 1: {
				String[] codes = new String[in.readInt()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = in.readUTF();
				}
				int lan = in.readInt();
				List<MultiStockChildren> rows = new ArrayList<MultiStockChildren>();
				for (String code : codes) {
					rows.add(multi(items.get(code), code, lan));
				}
				list(out, rows, DataService.MULTI_ROW);
				return 0;
			}
			case Const.STOCK_INFO_RES_PROTOCAL - 1: {
				Item it = items.get(in.readUTF());
				in.readInt();
				if (it == null) {
					return -1;
				}
				StockPriceChildren p = price(it, in.readInt());
				StockInfo info = new StockInfo();
				info.name = p.name;
				info.accuracy = it.accuracy;
				info.itemType = it.type;
				info.currencyCode = it.currency;
				info.lotSize = it.lotSize;
				info.nominalPrice = p.nominalPrice;
				info.buyPrice = p.buyPrice;
				info.sellPrice = p.sellPrice;
				DataService.write(out, info, DataService.STOCK_INFO);
				return 0;
			}
			case Const.MDPTPT_RESPONSE_NEWSCLASSIFY - 1: {
				int lan = in.readInt();
				out.writeInt(categories.size());
				for (String[] c : categories) {
					out.writeInt(Integer.parseInt(c[0]));
					out.writeUTF(c[lan == 2 ? 2 : 1]);
				}
				return 0;
			}
			case Const.MDPTPT_RESPONSE_CLASSIFY_NEWS_PAGE - 1: {
				int category = in.readInt();
				return newsPage(category == -1 ? null : String.valueOf(category), null, in.readInt(), in.readInt(), out);
			}
			case Const.MDPTPT_RESPONSEITEMMINES_PAGE - 1: {
				String code = in.readUTF();
				in.readInt();
				return newsPage(null, code, in.readInt(), in.readInt(), out);
			}
			case Const.MDPTPT_RESPONSENEWS_CONTEXT - 1: {
				String id = String.valueOf(in.readInt());
				for (String[] n : news) {
					if (n[0].equals(id)) {
						out.writeUTF(n[6]);
						out.writeUTF(n[5]);
						out.writeInt(Integer.parseInt(n[3]));
						out.writeUTF(n[7]);
						return 0;
					}
				}
				return -1;
			}
			case Const.MDPTPT_RESPONSEMOBILEF10_CLASSIFY - 1: {
				Item it = items.get(in.readUTF());
				if (it == null) {
					return -1;
				}
				out.writeInt(it.f10.size());
				for (String[] s : it.f10) {
					out.writeInt(Integer.parseInt(s[1]));
					out.writeUTF(s[2]);
				}
				return 0;
			}
			case Const.MDPTPT_RESPONSEMOBILEF10_CONTEXT - 1: {
				Item it = items.get(in.readUTF());
				String section = String.valueOf(in.readInt());
				int lan = in.readInt();
				for (String[] s : it == null ? new ArrayList<String[]>() : it.f10) {
					if (s[1].equals(section)) {
						out.writeUTF(it.name(lan));
						out.writeUTF(s[3]);
						return 0;
					}
				}
				return -1;
			}
			case Const.QUERY_BROKER_LIST: {
				Item it = items.get(in.readUTF());
				if (it == null || !it.queues.containsKey("B")) {
					return -1;
				}
				int[] buy = it.queues.get("B"), sell = it.queues.get("S");
				int[] all = Arrays.copyOf(buy, buy.length + sell.length);
				System.arraycopy(sell, 0, all, buy.length, sell.length);
				writeBrokers(all, out);
				return 0;
			}
			case Const.QUERY_BROKER_NAMES: {
				int[] codes = new int[in.readInt()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = in.readInt();
				}
				writeBrokers(codes, out);
				return 0;
			}
			case Const.MDPTPT_RESPONSEAPPLASTVERSIONINFO - 1: {
				String type = in.readUTF(), version = null;
				for (String[] v : versions) {
					if (v[0].equals(type) || (version == null && v[0].equals("*"))) {
						version = v[1];
					}
				}
				out.writeUTF(version == null ? "" : version);
				return 0;
			}
			default:
				return -1;
			}
		}

		/** Pushes: snapshot on channels 1, 3 and 6, the last deal on 1 and 8, broker queues on 2. */
		synchronized void push(String code) throws Exception {
			Set<Integer> set = channels.get(code);
			Item it = items.get(code);
			if (set == null || it == null) {
				return;
			}
			if (set.contains(1) || set.contains(3) || set.contains(6)) {
				DataOutputStream out = frame(Const.TTFRAME_DATA_LASTSNAPSHOT);
				out.writeUTF(code);
				out.writeInt(it.index() ? Const.INDEX_PRICE_RES_PROTOCAL : Const.STOCK_PRICE_RES_PROTOCAL_L10);
				writePrice(it, lan, out);
				send();
			}
			List<TradeChildren> deals = deals(it);
			if ((set.contains(1) || set.contains(8)) && !deals.isEmpty()) {
				DataOutputStream out = frame(Const.TTFRAME_DATA_TRADETICK);
				out.writeUTF(code);
				DataService.write(out, deals.get(deals.size() - 1), DataService.TRADE_ROW);
				send();
			}
			if (set.contains(2) && it.queues.containsKey("B")) {
				for (String side : new String[] { "B", "S" }) {
					DataOutputStream out = frame(Const.PUSH_RESPONSE_BROKER_LIST);
					out.writeUTF(code);
					out.writeByte(side.equals("B") ? 1 : 0);
					int[] q = it.queues.get(side);
					out.writeInt(q.length);
					for (int id : q) {
						out.writeInt(id);
					}
					send();
				}
			}
		}
	}

	// ---------------------------------------------------------------- answers computed from the data

	private static String fixed(DataInputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		in.readFully(b);
		int n = 0;
		while (n < len && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	static void list(DataOutputStream out, List<?> rows, String fields) throws Exception {
		out.writeInt(rows.size());
		for (Object o : rows) {
			DataService.write(out, o, fields);
		}
	}

	/** Code, code without its market letter (leading zeros optional), or name prefix in any language. */
	int searchCode(String key, int max, String markets, int lan, DataOutputStream out) throws Exception {
		String k = key.trim().toUpperCase();
		List<StockCodeChildren> rows = new ArrayList<StockCodeChildren>();
		for (Item it : items.values()) {
			String digits = it.code.substring(1);
			boolean match = it.code.startsWith(k) || digits.startsWith(k)
					|| (k.matches("\\d+") && digits.replaceFirst("^0+", "").startsWith(k.replaceFirst("^0+", "")));
			for (String n : it.names) {
				match |= k.length() > 0 && n.toUpperCase().startsWith(k);
			}
			if (k.length() > 0 && match && (markets.length() == 0 || markets.indexOf(it.code.charAt(0)) >= 0) && rows.size() < max) {
				StockCodeChildren c = new StockCodeChildren();
				c.code = it.code;
				c.name = it.name(lan);
				c.accuracy = it.accuracy;
				c.type = it.type;
				rows.add(c);
			}
		}
		list(out, rows, DataService.CODE_ROW);
		return 0;
	}

	/** Today's figures from the minute series; the book from quote_book.txt. */
	StockPriceChildren price(Item it, int lan) throws Exception {
		StockPriceChildren p = new StockPriceChildren();
		fillBase(it, lan, p);
		p.itemType = it.type;
		p.lotSize = it.lotSize;
		p.pe = it.pe;
		float avg5 = 0;
		for (int i = Math.max(0, it.days.size() - 5); i < it.days.size(); i++) {
			avg5 += Float.parseFloat(it.days.get(i)[6]) / Math.min(5, it.days.size());
		}
		p.liangBi = avg5 == 0 ? 0 : p.share / avg5;
		for (TradeChildren d : deals(it)) {
			p.tickCount++;
			if (d.direction == 1) {
				p.neiPan += (int) d.share;
			} else if (d.direction == 2) {
				p.waiPan += (int) d.share;
			}
		}
		for (String[] b : it.book) {
			String n = b[2].equals("1") ? "" : b[2];
			String side = b[1].equals("B") ? "buy" : "sell";
			StockPriceChildren.class.getField(side + "Price" + n).setFloat(p, Float.parseFloat(b[3]));
			StockPriceChildren.class.getField(side + "Volume" + n).setFloat(p, Float.parseFloat(b[4]));
			StockPriceChildren.class.getField(side + "Brokers" + n).setInt(p, Integer.parseInt(b[5]));
		}
		// a US quote carries its US Eastern time HHMMSS in buyVolume5 (the market state)
		if (it.code.charAt(0) == 'N') {
			p.buyVolume5 = p.time;
		}
		return p;
	}

	void fillBase(Item it, int lan, com.fennoto.common.market.model.BasePriceModel p) {
		p.code = it.code;
		p.name = it.name(lan);
		p.accuracy = it.accuracy;
		p.date = DATE;
		p.time = it.times[it.times.length - 1];
		p.prvClosePrice = it.prvClose;
		p.openPrice = it.prices[0];
		p.nominalPrice = it.nominal();
		p.highPrice = p.lowPrice = it.prices[0];
		for (int i = 0; i < it.prices.length; i++) {
			p.highPrice = Math.max(p.highPrice, it.prices[i]);
			p.lowPrice = Math.min(p.lowPrice, it.prices[i]);
			p.share += it.shares[i];
			p.turnover += it.shares[i] * it.prices[i];
		}
	}

	/** An index counts the stocks of its market that rose, were unchanged and fell. */
	void writePrice(Item it, int lan, DataOutputStream out) throws Exception {
		if (it.index()) {
			IndexPriceChildren p = new IndexPriceChildren();
			fillBase(it, lan, p);
			for (Item s : items.values()) {
				if (!s.index() && s.code.charAt(0) == it.code.charAt(0)) {
					int c = Float.compare(s.nominal(), s.prvClose);
					p.rise += c > 0 ? 1 : 0;
					p.unchg += c == 0 ? 1 : 0;
					p.down += c < 0 ? 1 : 0;
				}
			}
			DataService.write(out, p, DataService.INDEX_PRICE);
		} else {
			DataService.write(out, price(it, lan), DataService.STOCK_PRICE);
		}
	}

	/** Deals oldest first; direction 2 above the previous deal, 1 below, 0 the same. */
	static List<TradeChildren> deals(Item it) {
		List<TradeChildren> rows = new ArrayList<TradeChildren>();
		float prev = it.prvClose;
		for (String[] d : it.deals) {
			TradeChildren t = new TradeChildren();
			t.time = Integer.parseInt(d[1]);
			t.price = Float.parseFloat(d[2]);
			t.share = Float.parseFloat(d[3]);
			t.turnover = t.price * t.share;
			t.type = d[4].charAt(0);
			t.direction = t.price > prev ? 2 : t.price < prev ? 1 : 0;
			prev = t.price;
			rows.add(t);
		}
		return rows;
	}

	/** reqType 7 minute trend; 3 day bars (the days plus today); 4 weeks made from those days. */
	int history(Item it, int type, int param, int max, DataOutputStream out) throws Exception {
		if (it == null) {
			return -1;
		}
		if (type == 7) {
			out.writeFloat(it.prvClose);
			out.writeInt(DATE);
			out.writeInt(it.times[it.times.length - 1]);
			int[] range = timeRange(it.code);
			out.writeInt(range.length);
			for (int r : range) {
				out.writeInt(r);
			}
			List<TimerGraphicsChildren> rows = new ArrayList<TimerGraphicsChildren>();
			for (int i = 0; i < it.times.length; i++) {
				TimerGraphicsChildren c = new TimerGraphicsChildren();
				c.time = it.times[i];
				c.price = it.prices[i];
				c.share = it.shares[i];
				c.turnover = it.prices[i] * it.shares[i];
				float before = i == 0 ? it.prvClose : it.prices[i - 1];
				c.direction = c.price > before ? 2 : c.price < before ? 1 : 0;
				rows.add(c);
			}
			list(out, rows, DataService.TIMER_ROW);
			return 0;
		}
		if (type != 3 && type != 4) {
			return -1;
		}
		List<KLineChildren> bars = new ArrayList<KLineChildren>();
		for (String[] d : it.days) {
			KLineChildren k = new KLineChildren();
			k.date = Integer.parseInt(d[1]);
			k.openPrice = Float.parseFloat(d[2]);
			k.highPrice = Float.parseFloat(d[3]);
			k.lowPrice = Float.parseFloat(d[4]);
			k.closePrice = Float.parseFloat(d[5]);
			k.share = Float.parseFloat(d[6]);
			k.turnover = Float.parseFloat(d[7]);
			bars.add(k);
		}
		StockPriceChildren today = new StockPriceChildren();
		fillBase(it, 1, today);
		KLineChildren t = new KLineChildren();
		t.date = DATE;
		t.openPrice = today.openPrice;
		t.highPrice = today.highPrice;
		t.lowPrice = today.lowPrice;
		t.closePrice = today.nominalPrice;
		t.share = today.share;
		t.turnover = today.turnover;
		bars.add(t);
		if (type == 4) {
			List<KLineChildren> weeks = new ArrayList<KLineChildren>();
			KLineChildren w = null;
			int week = -1;
			for (KLineChildren d : bars) {
				int wk = weekOf(d.date);
				if (w == null || wk != week) {
					weeks.add(w = new KLineChildren());
					week = wk;
					w.openPrice = d.openPrice;
					w.highPrice = d.highPrice;
					w.lowPrice = d.lowPrice;
				}
				w.date = d.date;
				w.closePrice = d.closePrice;
				w.highPrice = Math.max(w.highPrice, d.highPrice);
				w.lowPrice = Math.min(w.lowPrice, d.lowPrice);
				w.share += d.share;
				w.turnover += d.turnover;
			}
			bars = weeks;
		}
		list(out, bars.subList(Math.max(0, bars.size() - max), bars.size()), DataService.KLINE_ROW);
		return 0;
	}

	/** Days since epoch of the Monday of the date's week. */
	static int weekOf(int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100);
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		return (int) (c.getTimeInMillis() / 86400000L) - back;
	}

	/**
	 * Stocks of the market by sort: 0 change % (top), 1 change (top), 2 bid/ask ratio (top), 3
	 * change % (bottom), 4 change (bottom), 5 bid/ask ratio (bottom), 6 amplitude, 7 volume ratio,
	 * 8 turnover. The stand-in has one group per market.
	 */
	int rank(char market, char group, final int sort, int max, int lan, DataOutputStream out) throws Exception {
		List<RankChildren> rows = new ArrayList<RankChildren>();
		for (Item it : items.values()) {
			if (it.index() || it.code.charAt(0) != market) {
				continue;
			}
			StockPriceChildren p = price(it, lan);
			RankChildren r = new RankChildren();
			r.code = it.code;
			r.name = p.name;
			r.type = it.type;
			r.accuracy = it.accuracy;
			r.nominalPrice = p.nominalPrice;
			r.prvClosePrice = p.prvClosePrice;
			float change = p.nominalPrice - p.prvClosePrice;
			float buy = 0, sell = 0;
			for (int i = 1; i <= 10; i++) {
				buy += StockPriceChildren.class.getField("buyVolume" + (i == 1 ? "" : i)).getFloat(p);
				sell += StockPriceChildren.class.getField("sellVolume" + (i == 1 ? "" : i)).getFloat(p);
			}
			float[] by = { change * 100 / p.prvClosePrice, change, (buy - sell) * 100 / (buy + sell),
					change * 100 / p.prvClosePrice, change, (buy - sell) * 100 / (buy + sell),
					(p.highPrice - p.lowPrice) * 100 / p.prvClosePrice, p.liangBi, p.turnover };
			r.indicator = by[sort];
			rows.add(r);
		}
		Collections.sort(rows, new Comparator<RankChildren>() {
			public int compare(RankChildren a, RankChildren b) {
				return sort == 3 || sort == 4 || sort == 5 ? Float.compare(a.indicator, b.indicator)
						: Float.compare(b.indicator, a.indicator);
			}
		});
		list(out, rows.subList(0, Math.min(max, rows.size())), DataService.RANK_ROW);
		return 0;
	}

	MultiStockChildren multi(Item it, String code, int lan) throws Exception {
		MultiStockChildren m = new MultiStockChildren();
		m.code = code;
		if (it == null) {
			return m;
		}
		StockPriceChildren p = it.index() ? null : price(it, lan);
		com.fennoto.common.market.model.BasePriceModel b = p;
		if (p == null) {
			fillBase(it, lan, b = new IndexPriceChildren());
		} else {
			m.buyPrice = p.buyPrice;
			m.sellPrice = p.sellPrice;
			m.buyVolumn = p.buyVolume;
			m.sellVolumn = p.sellVolume;
			m.pe = p.pe;
		}
		m.name = b.name;
		m.accuracy = it.accuracy;
		m.type = it.type;
		m.nominalPrice = b.nominalPrice;
		m.prvClosePrice = b.prvClosePrice;
		m.openPrice = b.openPrice;
		m.highPrice = b.highPrice;
		m.lowPrice = b.lowPrice;
		m.share = b.share;
		m.turnover = b.turnover;
		m.liangBi = b.liangBi;
		m.currency = it.currency;
		return m;
	}

	/** News newest first, of a category or naming a code, from fromPos. */
	int newsPage(String category, String code, int from, int num, DataOutputStream out) throws Exception {
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] n : news) {
			if ((category == null || n[1].equals(category))
					&& (code == null || Arrays.asList(n[2].split(",")).contains(code))) {
				hits.add(n);
			}
		}
		Collections.sort(hits, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return (b[3] + b[4]).compareTo(a[3] + a[4]);
			}
		});
		List<NewsListChildren> rows = new ArrayList<NewsListChildren>();
		for (int i = Math.max(0, from); i < hits.size() && rows.size() < num; i++) {
			String[] n = hits.get(i);
			NewsListChildren c = new NewsListChildren();
			c.newsId = Integer.parseInt(n[0]);
			c.title = n[6];
			c.source = n[5];
			c.issueDate = Integer.parseInt(n[3]);
			c.issueDateStr = n[3].substring(0, 4) + "-" + n[3].substring(4, 6) + "-" + n[3].substring(6);
			c.issueTimeStr = n[4].substring(0, 2) + ":" + n[4].substring(2);
			rows.add(c);
		}
		out.writeInt(from);
		out.writeInt(rows.size());
		out.writeInt(hits.size());
		list(out, rows, DataService.NEWS_ROW);
		return 0;
	}

	/** Broker code and name (simplified Chinese) for each code; 0 is an empty place. */
	void writeBrokers(int[] codes, DataOutputStream out) throws Exception {
		List<Broker> rows = new ArrayList<Broker>();
		for (int code : codes) {
			Broker b = new Broker();
			b.brokerCode = code;
			b.brokerName = brokers.containsKey(code) ? brokers.get(code)[1] : "";
			rows.add(b);
		}
		list(out, rows, DataService.BROKER_ROW);
	}
}
