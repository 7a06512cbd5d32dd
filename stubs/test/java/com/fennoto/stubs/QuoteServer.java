/*
 * STAND-IN (test scope): a local quote server for the tests and the start runner, in place of the
 * real market data server. It speaks the wire format of the README ("Wire formats", quote server)
 * with its own encoding, and computes every answer from the small data files in
 * stubs/data/quote_*.txt (17 codes, the trading day 2026-12-14): code search, price and book,
 * ranks, multi-stock rows, minute trend, deals, day and week K-lines, teletext message, broker
 * queues, news, F10 sections, version, logins. Like a server it pushes when a price changes: the
 * snapshot (or broker queue) of a channel when a client subscribes to it, and a new deal with its
 * snapshot and queues when push(code) is called; nothing on an unsubscribe, no deal twice.
 * Listens on 127.0.0.1 with a port chosen by the OS: start(), getPort(), stop().
 */
package com.fennoto.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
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

/**
 * Serves market data over TCP from pipe-separated rows in the data directory, one Item per code,
 * with minute points stamped across the market's trading sessions. start() accepts connections on
 * a daemon thread and runs a Client thread for each one; it reads frames whose int32 length counts
 * itself, answers under the client's own lock, and replies with the request's sequence number,
 * then status 0 and fields, or 1 on error. A subscribe answer is followed at once by a push on
 * that channel. push(code) appends a deal one second after the last and pushes to every client
 * subscribed to the code; construct, then start() before getPort().
 */
public class QuoteServer {

	static final int DATE = 20261214;

	/** Protocol numbers of the README's table: requests, and the pushes. */
	static final int LOGIN = 10000, PROPERTIES = 10004, CHANNEL = 10006, PING = 10012, CODE = 15004, CODE_EXT = 15037,
			PRICE = 15063, STOCK_PRICE = 15064, INDEX_PRICE = 15008, TELETEXT = 15014, HISTORY = 15012, DEALS = 15010,
			RANK = 15016, MULTI_NAMES = 15033, MULTI_DATA = 15035, INFO = 15029, NEWS_CATEGORIES = 15039, NEWS_LIST = 15041,
			STOCK_NEWS = 15045, NEWS_DETAIL = 15043, F10_LIST = 15055, F10_TEXT = 15057, BROKERS = 15049,
			BROKER_NAMES = 15051, VERSION = 15053, PUSH_SNAPSHOT = 11011, PUSH_DEAL = 11014, PUSH_QUEUE = 11018,
			PUSH_SHUTDOWN = 30004;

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
		/** Book rows by side and level ("B1" .. "S10"): price, volume, number of brokers. */
		Map<String, String[]> book = new HashMap<String, String[]>();
		/** Deal rows, oldest first; push(code) adds one. */
		List<String[]> deals = new CopyOnWriteArrayList<String[]>();
		Map<String, int[]> queues = new HashMap<String, int[]>();
		String teletext = "";
		List<String[]> f10 = new ArrayList<String[]>();

		boolean index() {
			return type == 'I';
		}

		float nominal() {
			return prices[prices.length - 1];
		}

		int time() {
			return times[times.length - 1];
		}

		float high() {
			float h = prices[0];
			for (float p : prices) {
				h = Math.max(h, p);
			}
			return h;
		}

		float low() {
			float l = prices[0];
			for (float p : prices) {
				l = Math.min(l, p);
			}
			return l;
		}

		float share() {
			float s = 0;
			for (float v : shares) {
				s += v;
			}
			return s;
		}

		float turnover() {
			float t = 0;
			for (int i = 0; i < prices.length; i++) {
				t += shares[i] * prices[i];
			}
			return t;
		}

		/** Today's volume over the mean of the last five days'. */
		float volumeRatio() {
			float avg5 = 0;
			for (int i = Math.max(0, days.size() - 5); i < days.size(); i++) {
				avg5 += Float.parseFloat(days.get(i)[6]) / Math.min(5, days.size());
			}
			return avg5 == 0 ? 0 : share() / avg5;
		}

		/** Price, volume or broker count (column 3, 4 or 5 of quote_book.txt) of a level; 0 when absent. */
		float book(String side, int level, int column) {
			String[] b = book.get(side + level);
			return b == null ? 0 : Float.parseFloat(b[column]);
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
			items.get(r[0]).book.put(r[1] + r[2], r);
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
				c.frame(PUSH_SHUTDOWN).writeInt(reason);
				c.send();
			}
		}
	}

	/**
	 * A new deal of the code, one lot at its current price a second after the last one: each client
	 * that subscribed to the code gets it on channels 1 and 8, with the snapshot on 1, 3 and 6 and the
	 * broker queues on 2. Returns how many clients had the code subscribed.
	 */
	public int push(String code) throws Exception {
		Item it = items.get(code);
		String[] last = it.deals.isEmpty() ? null : it.deals.get(it.deals.size() - 1);
		int t = last == null ? it.time() : Integer.parseInt(last[1]);
		int s = t / 10000 * 3600 + t / 100 % 100 * 60 + t % 100 + 1;
		it.deals.add(new String[] { code, String.valueOf(s / 3600 * 10000 + s / 60 % 60 * 100 + s % 60),
				String.valueOf(it.nominal()), String.valueOf(it.lotSize), " " });
		int n = 0;
		for (Client c : clients) {
			synchronized (c) {
				Set<Integer> on = c.channels.get(code);
				if (on != null && !on.isEmpty()) {
					c.push(it, on, true);
					n++;
				}
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- encoding

	/** Writes the values in the wire format: Integer int32, Float float32, String as writeUTF. */
	static void put(DataOutputStream out, Object... values) throws IOException {
		for (Object v : values) {
			if (v instanceof Integer) {
				out.writeInt((Integer) v);
			} else if (v instanceof Float) {
				out.writeFloat((Float) v);
			} else if (v instanceof String) {
				out.writeUTF((String) v);
			} else {
				throw new IllegalArgumentException("no wire type for " + v);
			}
		}
	}

	// ---------------------------------------------------------------- one connection

	class Client extends Thread {
		final Socket socket;
		final Map<String, Set<Integer>> channels = new HashMap<String, Set<Integer>>();
		ByteArrayOutputStream bytes;
		/** The code and channel of a subscription just answered, to push to. */
		String subscribed;
		int channel;
		/** The language of the last price request, for the pushed names. */
		int lan = 1;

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
						answer(new DataInputStream(new ByteArrayInputStream(body)));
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
			if (protocol == LOGIN) {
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
			if (subscribed != null) {
				push(items.get(subscribed), Collections.singleton(channel), false);
				subscribed = null;
			}
		}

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
			DataOutputStream out = frame(LOGIN + 1);
			out.write(Arrays.copyOf(id.getBytes(StandardCharsets.UTF_8), 32));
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
			case CHANNEL: {
				String code = in.readUTF();
				int on = in.readInt(), channel = in.readInt();
				Set<Integer> set = channels.get(code);
				if (set == null) {
					channels.put(code, set = new HashSet<Integer>());
				}
				if (!items.containsKey(code)) {
					return -1;
				}
				if (on == 1) {
					set.add(channel);
					subscribed = code;
					this.channel = channel;
				} else {
					set.remove(channel);
				}
				return 0;
			}
			case PROPERTIES:
			case PING:
				return 0;
			case CODE:
			case CODE_EXT:
				return searchCode(in.readUTF(), in.readInt(), in.readUTF(), in.readInt(), out);
			case PRICE: {
				Item it = items.get(in.readUTF());
				in.readInt();
				lan = in.readInt();
				if (it == null) {
					return -1;
				}
				writePrice(it, lan, out);
				return it.index() ? INDEX_PRICE : STOCK_PRICE;
			}
			case TELETEXT: {
				Item it = items.get(in.readUTF());
				if (it == null) {
					return -1;
				}
				put(out, it.teletext);
				return 0;
			}
			case HISTORY:
				return history(items.get(in.readUTF()), in.readInt(), in.readInt(), in.readInt(), out);
			case DEALS: {
				Item it = items.get(in.readUTF());
				int max = in.readInt();
				if (it == null) {
					return -1;
				}
				put(out, it.prvClose);
				List<String[]> deals = new ArrayList<String[]>(it.deals);
				int from = Math.max(0, deals.size() - max);
				out.writeInt(deals.size() - from);
				for (int i = from; i < deals.size(); i++) {
					writeDeal(it, deals, i, out);
				}
				return 0;
			}
			case RANK:
				return rank((char) in.readByte(), (char) in.readByte(), in.readInt(), in.readInt(), in.readInt(), out);
			case MULTI_NAMES:
			case MULTI_DATA: {
				String[] codes = new String[in.readInt()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = in.readUTF();
				}
				int lan = in.readInt();
				out.writeInt(codes.length);
				for (String code : codes) {
					multi(items.get(code), code, lan, out);
				}
				return 0;
			}
			case INFO: {
				Item it = items.get(in.readUTF());
				in.readInt();
				if (it == null) {
					return -1;
				}
				put(out, it.name(in.readInt()), it.accuracy, (int) it.type, it.currency, it.lotSize, it.nominal(),
						it.book("B", 1, 3), it.book("S", 1, 3));
				return 0;
			}
			case NEWS_CATEGORIES: {
				int lan = in.readInt();
				out.writeInt(categories.size());
				for (String[] c : categories) {
					put(out, Integer.parseInt(c[0]), c[lan == 2 ? 2 : 1]);
				}
				return 0;
			}
			case NEWS_LIST: {
				int category = in.readInt();
				return newsPage(category == -1 ? null : String.valueOf(category), null, in.readInt(), in.readInt(), out);
			}
			case STOCK_NEWS: {
				String code = in.readUTF();
				in.readInt();
				return newsPage(null, code, in.readInt(), in.readInt(), out);
			}
			case NEWS_DETAIL: {
				String id = String.valueOf(in.readInt());
				for (String[] n : news) {
					if (n[0].equals(id)) {
						put(out, n[6], n[5], Integer.parseInt(n[3]), n[7]);
						return 0;
					}
				}
				return -1;
			}
			case F10_LIST: {
				Item it = items.get(in.readUTF());
				if (it == null) {
					return -1;
				}
				out.writeInt(it.f10.size());
				for (String[] s : it.f10) {
					put(out, Integer.parseInt(s[1]), s[2]);
				}
				return 0;
			}
			case F10_TEXT: {
				Item it = items.get(in.readUTF());
				String section = String.valueOf(in.readInt());
				int lan = in.readInt();
				for (String[] s : it == null ? new ArrayList<String[]>() : it.f10) {
					if (s[1].equals(section)) {
						put(out, it.name(lan), s[3]);
						return 0;
					}
				}
				return -1;
			}
			case BROKERS: {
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
			case BROKER_NAMES: {
				int[] codes = new int[in.readInt()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = in.readInt();
				}
				writeBrokers(codes, out);
				return 0;
			}
			case VERSION: {
				String type = in.readUTF(), version = null;
				for (String[] v : versions) {
					if (v[0].equals(type) || (version == null && v[0].equals("*"))) {
						version = v[1];
					}
				}
				put(out, version == null ? "" : version);
				return 0;
			}
			default:
				return -1;
			}
		}

		/** Pushes on the given channels: snapshot on 1, 3 and 6, the newest deal on 1 and 8 (with deal), broker queues on 2. */
		synchronized void push(Item it, Set<Integer> on, boolean deal) throws Exception {
			if (on.contains(1) || on.contains(3) || on.contains(6)) {
				DataOutputStream out = frame(PUSH_SNAPSHOT);
				put(out, it.code, it.index() ? INDEX_PRICE : STOCK_PRICE);
				writePrice(it, lan, out);
				send();
			}
			if (deal && (on.contains(1) || on.contains(8))) {
				DataOutputStream out = frame(PUSH_DEAL);
				put(out, it.code);
				List<String[]> deals = new ArrayList<String[]>(it.deals);
				writeDeal(it, deals, deals.size() - 1, out);
				send();
			}
			if (on.contains(2) && it.queues.containsKey("B")) {
				for (String side : new String[] { "B", "S" }) {
					DataOutputStream out = frame(PUSH_QUEUE);
					put(out, it.code);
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

	/** Code, code without its market letter (leading zeros optional), or name prefix in any language. */
	int searchCode(String key, int max, String markets, int lan, DataOutputStream out) throws Exception {
		String k = key.trim().toUpperCase();
		List<Item> hits = new ArrayList<Item>();
		for (Item it : items.values()) {
			String digits = it.code.substring(1);
			boolean match = it.code.startsWith(k) || digits.startsWith(k)
					|| (k.matches("\\d+") && digits.replaceFirst("^0+", "").startsWith(k.replaceFirst("^0+", "")));
			for (String n : it.names) {
				match |= k.length() > 0 && n.toUpperCase().startsWith(k);
			}
			if (k.length() > 0 && match && (markets.length() == 0 || markets.indexOf(it.code.charAt(0)) >= 0) && hits.size() < max) {
				hits.add(it);
			}
		}
		out.writeInt(hits.size());
		for (Item it : hits) {
			put(out, it.code, it.name(lan), it.accuracy, (int) it.type);
		}
		return 0;
	}

	/**
	 * A stock's price fields, today's from the minute series, the book from quote_book.txt (ten
	 * levels, buy then sell); an index's with the counts of its market's stocks that rose, were
	 * unchanged and fell.
	 */
	void writePrice(Item it, int lan, DataOutputStream out) throws Exception {
		put(out, it.code, it.name(lan), it.accuracy);
		if (it.index()) {
			int rise = 0, unchg = 0, down = 0;
			for (Item s : items.values()) {
				if (!s.index() && s.code.charAt(0) == it.code.charAt(0)) {
					int c = Float.compare(s.nominal(), s.prvClose);
					rise += c > 0 ? 1 : 0;
					unchg += c == 0 ? 1 : 0;
					down += c < 0 ? 1 : 0;
				}
			}
			put(out, DATE, it.time(), it.nominal(), it.prvClose, it.prices[0], it.high(), it.low(), it.share(), it.turnover(),
					rise, unchg, down);
			return;
		}
		int nei = 0, wai = 0;
		List<String[]> deals = new ArrayList<String[]>(it.deals);
		for (int i = 0; i < deals.size(); i++) {
			int direction = direction(it, deals, i);
			nei += direction == 1 ? (int) Float.parseFloat(deals.get(i)[3]) : 0;
			wai += direction == 2 ? (int) Float.parseFloat(deals.get(i)[3]) : 0;
		}
		put(out, (int) it.type, it.lotSize, DATE, it.time(), it.nominal(), it.prvClose, it.prices[0], it.high(), it.low(),
				it.share(), it.turnover(), it.volumeRatio(), it.pe, nei, wai, deals.size());
		for (int level = 1; level <= 10; level++) {
			// a US quote carries its US Eastern time HHMMSS in the fifth buy volume (the market state)
			float buyVolume = level == 5 && it.code.charAt(0) == 'N' ? it.time() : it.book("B", level, 4);
			put(out, it.book("B", level, 3), buyVolume, (int) it.book("B", level, 5), it.book("S", level, 3),
					it.book("S", level, 4), (int) it.book("S", level, 5));
		}
	}

	/** 2 above the deal before (the previous close for the first), 1 below, 0 the same. */
	static int direction(Item it, List<String[]> deals, int i) {
		float price = Float.parseFloat(deals.get(i)[2]);
		float before = i == 0 ? it.prvClose : Float.parseFloat(deals.get(i - 1)[2]);
		return price > before ? 2 : price < before ? 1 : 0;
	}

	/** A deal row: time price share turnover direction type brokerNo. */
	static void writeDeal(Item it, List<String[]> deals, int i, DataOutputStream out) throws Exception {
		String[] d = deals.get(i);
		float price = Float.parseFloat(d[2]), share = Float.parseFloat(d[3]);
		put(out, Integer.parseInt(d[1]), price, share, price * share, direction(it, deals, i), (int) d[4].charAt(0), 0);
	}

	/** reqType 7 minute trend; 3 day bars (the days plus today); 4 weeks made from those days. */
	int history(Item it, int type, int param, int max, DataOutputStream out) throws Exception {
		if (it == null) {
			return -1;
		}
		if (type == 7) {
			put(out, it.prvClose, DATE, it.time());
			int[] range = timeRange(it.code);
			out.writeInt(range.length);
			for (int r : range) {
				out.writeInt(r);
			}
			out.writeInt(it.times.length);
			for (int i = 0; i < it.times.length; i++) {
				float before = i == 0 ? it.prvClose : it.prices[i - 1];
				int direction = it.prices[i] > before ? 2 : it.prices[i] < before ? 1 : 0;
				put(out, it.times[i], it.prices[i], it.shares[i], it.prices[i] * it.shares[i], direction);
			}
			return 0;
		}
		if (type != 3 && type != 4) {
			return -1;
		}
		// a bar: date open high low close share turnover
		List<double[]> bars = new ArrayList<double[]>();
		for (String[] d : it.days) {
			double[] bar = { Integer.parseInt(d[1]), 0, 0, 0, 0, 0, 0 };
			for (int i = 1; i < 7; i++) {
				bar[i] = Float.parseFloat(d[i + 1]);
			}
			bars.add(bar);
		}
		bars.add(new double[] { DATE, it.prices[0], it.high(), it.low(), it.nominal(), it.share(), it.turnover() });
		if (type == 4) {
			List<double[]> weeks = new ArrayList<double[]>();
			double[] w = null;
			int week = -1;
			for (double[] d : bars) {
				int wk = weekOf((int) d[0]);
				if (w == null || wk != week) {
					weeks.add(w = new double[] { 0, d[1], d[2], d[3], 0, 0, 0 });
					week = wk;
				}
				w[0] = d[0];
				w[2] = Math.max(w[2], d[2]);
				w[3] = Math.min(w[3], d[3]);
				w[4] = d[4];
				w[5] += d[5];
				w[6] += d[6];
			}
			bars = weeks;
		}
		bars = bars.subList(Math.max(0, bars.size() - max), bars.size());
		out.writeInt(bars.size());
		for (double[] b : bars) {
			put(out, (int) b[0], (float) b[1], (float) b[2], (float) b[3], (float) b[4], (float) b[5], (float) b[6]);
		}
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
	int rank(char market, char group, final int sort, int max, final int lan, DataOutputStream out) throws Exception {
		final Map<Item, Float> by = new HashMap<Item, Float>();
		List<Item> rows = new ArrayList<Item>();
		for (Item it : items.values()) {
			if (it.index() || it.code.charAt(0) != market) {
				continue;
			}
			float change = it.nominal() - it.prvClose;
			float buy = 0, sell = 0;
			for (int i = 1; i <= 10; i++) {
				buy += it.book("B", i, 4);
				sell += it.book("S", i, 4);
			}
			float[] indicators = { change * 100 / it.prvClose, change, (buy - sell) * 100 / (buy + sell),
					change * 100 / it.prvClose, change, (buy - sell) * 100 / (buy + sell),
					(it.high() - it.low()) * 100 / it.prvClose, it.volumeRatio(), it.turnover() };
			by.put(it, indicators[sort]);
			rows.add(it);
		}
		Collections.sort(rows, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				return sort == 3 || sort == 4 || sort == 5 ? Float.compare(by.get(a), by.get(b))
						: Float.compare(by.get(b), by.get(a));
			}
		});
		rows = rows.subList(0, Math.min(max, rows.size()));
		out.writeInt(rows.size());
		for (Item it : rows) {
			put(out, it.code, it.name(lan), (int) it.type, it.accuracy, it.nominal(), it.prvClose, by.get(it));
		}
		return 0;
	}

	/** A multi-stock row; an unknown code has only its code, the rest empty. */
	void multi(Item it, String code, int lan, DataOutputStream out) throws Exception {
		if (it == null) {
			put(out, code, "", 0, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, "");
			return;
		}
		boolean stock = !it.index();
		put(out, code, it.name(lan), it.accuracy, (int) it.type, it.nominal(), it.prvClose, it.prices[0], it.high(),
				it.low(), it.share(), it.turnover(), it.book("B", 1, 3), it.book("S", 1, 3), it.book("B", 1, 4),
				it.book("S", 1, 4), stock ? it.volumeRatio() : 0f, stock ? it.pe : 0f, it.currency);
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
		List<String[]> page = hits.subList(Math.min(Math.max(0, from), hits.size()), Math.min(Math.max(0, from) + num, hits.size()));
		put(out, from, page.size(), hits.size());
		out.writeInt(page.size());
		for (String[] n : page) {
			put(out, Integer.parseInt(n[0]), n[6], n[5], Integer.parseInt(n[3]),
					n[3].substring(0, 4) + "-" + n[3].substring(4, 6) + "-" + n[3].substring(6),
					n[4].substring(0, 2) + ":" + n[4].substring(2));
		}
		return 0;
	}

	/** Broker code and name (simplified Chinese) for each code; 0 is an empty place. */
	void writeBrokers(int[] codes, DataOutputStream out) throws Exception {
		out.writeInt(codes.length);
		for (int code : codes) {
			put(out, code, brokers.containsKey(code) ? brokers.get(code)[1] : "");
		}
	}
}
