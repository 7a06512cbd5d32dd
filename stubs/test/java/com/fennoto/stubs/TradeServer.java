/*
 * STAND-IN (test scope): a local trade server for the tests and the start runner, in place of the
 * broker's trade server. It speaks the wire format of com.fennoto.css.trade.rsaservice: frames
 * "int32 length | int16 type | payload" (big-endian), the handshake (31300 RSA block carrying the
 * client's 3DES key, 31301 challenge holding the session key, 31302 answer), then 31303 frames
 * encrypted with the session key (DESede/ECB/PKCS5Padding) holding "int32 length | int16 code |
 * body", where a body is a TradeMessage or ResultTables. It makes its own RSA key pair and puts its
 * modulus in the system property the client reads ("fennoto.trade.rsa.modulus").
 * Answers are computed from stubs/data/trade_*.txt: logins, cash per currency, holdings valued at
 * the prices, exchange rates, charges, buying power; orders are checked (instrument, lot, price,
 * cash or shares), filled at the last price when the limit reaches it, else left open to change or
 * cancel; today's orders and fills, order and fill history by date (with trade_history.txt),
 * reject reasons, password changes. Requests it does not serve get CMSA_RF "-29".
 * Listens on 127.0.0.1 with a port chosen by the OS: start(), getPort(), stop().
 */
package com.fennoto.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves trading requests from pipe-separated data rows; one RSA key pair is made per class load,
 * and the constructor writes its modulus to a system property. Each connection runs a Session
 * thread: 31300 gives the client's 3DES key at bytes 32..55, 31301 returns that block with a
 * random session key in the same place, encrypted with the client's key, and a 31302 that does not
 * decrypt to the same block closes the socket. Each 31303 frame is decrypted with the session key
 * and dispatched by its inner code. Every request but a login or ping gets error "-2" until a
 * login succeeds.
 */
public class TradeServer {

	public static final String MODULUS_PROPERTY = "fennoto.trade.rsa.modulus";
	static final Charset GBK = Charset.forName("GBK");
	/** The empty table that ends some replies. */
	static final byte[] END = table("X", new String[0], new ArrayList<String>());

	/** One key pair per class loader: the client's RSA encryptor keeps the first key it is given. */
	public static final KeyPair KEYS;
	static {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KEYS = g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Account {
		String login, password, id, name, quoteLogin, quotePassword, type;
		final Map<String, double[]> cash = new LinkedHashMap<String, double[]>(); // cash, on way, frozen
		final List<Holding> holdings = new ArrayList<Holding>();
		final List<Order> orders = new ArrayList<Order>();
		final List<Fill> fills = new ArrayList<Fill>();
	}

	static class Order {
		String id, date, time, exchange, code, side, type, status, reason = "";
		double price, quantity, filled, average;
	}

	static class Fill {
		String orderId, date, time, exchange, code, side;
		double price, quantity;
	}

	static class Holding {
		String exchange, code;
		double quantity, sellable, averageCost;
	}

	static class Instrument {
		String exchange, code, currency;
		int lot;
		double last, previous;
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
	/** currency -> HKD per unit, description, symbol, decimals */
	final Map<String, String[]> rates = new LinkedHashMap<String, String[]>();
	/** exchange -> commission %, minimum commission, stamp duty %, trading fee %, levy % */
	final Map<String, double[]> charges = new LinkedHashMap<String, double[]>();
	private int orderSeq;

	private ServerSocket server;
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	public TradeServer() throws IOException {
		this(new File("stubs/data"));
	}

	public TradeServer(File dir) throws IOException {
		for (String[] r : rows(dir, "trade_accounts.txt")) {
			Account a = new Account();
			a.login = r[0];
			a.password = r[1];
			a.id = r[2];
			a.name = r[3];
			a.quoteLogin = r[4];
			a.quotePassword = r[5];
			a.type = r[6];
			accounts.put(a.login, a);
		}
		for (String[] r : rows(dir, "trade_cash.txt")) {
			accounts.get(r[0]).cash.put(r[1],
					new double[] { Double.parseDouble(r[2]), Double.parseDouble(r[3]), Double.parseDouble(r[4]) });
		}
		for (String[] r : rows(dir, "trade_prices.txt")) {
			Instrument i = new Instrument();
			i.exchange = r[0];
			i.code = r[1];
			i.currency = r[2];
			i.lot = Integer.parseInt(r[3]);
			i.last = Double.parseDouble(r[4]);
			i.previous = Double.parseDouble(r[5]);
			instruments.put(i.exchange + "." + i.code, i);
		}
		for (String[] r : rows(dir, "trade_holdings.txt")) {
			Holding h = new Holding();
			h.exchange = r[1];
			h.code = r[2];
			h.quantity = Double.parseDouble(r[3]);
			h.sellable = Double.parseDouble(r[4]);
			h.averageCost = Double.parseDouble(r[5]);
			accounts.get(r[0]).holdings.add(h);
		}
		for (String[] r : rows(dir, "trade_fx.txt")) {
			rates.put(r[0], new String[] { r[1], r[2], r[3], r[4] });
		}
		for (String[] r : rows(dir, "trade_charges.txt")) {
			charges.put(r[0], new double[] { Double.parseDouble(r[1]), Double.parseDouble(r[2]), Double.parseDouble(r[3]),
					Double.parseDouble(r[4]), Double.parseDouble(r[5]) });
		}
		for (String[] r : rows(dir, "trade_history.txt")) {
			Order o = new Order();
			o.date = java.time.LocalDate.now().minusDays(Integer.parseInt(r[1])).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
			o.time = r[2];
			o.id = r[3];
			o.exchange = r[4];
			o.code = r[5];
			o.side = r[6];
			o.type = r[7];
			o.price = Double.parseDouble(r[8]);
			o.quantity = Double.parseDouble(r[9]);
			o.filled = Double.parseDouble(r[10]);
			o.status = r[11];
			o.average = Double.parseDouble(r[12]);
			o.reason = r[13];
			Account a = accounts.get(r[0]);
			a.orders.add(o);
			if (o.filled > 0) {
				a.fills.add(fill(o, o.filled, o.average));
			}
		}
		System.setProperty(MODULUS_PROPERTY, ((RSAPublicKey) KEYS.getPublic()).getModulus().toString(16).toUpperCase());
	}

	static List<String[]> rows(File dir, String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	public void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						sockets.add(s);
						Thread c = new Thread(new Session(s), "TradeServer-session");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "TradeServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		dropSessions();
	}

	/** Pings (10012) received so far. */
	public volatile int pings;

	/** Closes every connection, as a network loss would. */
	public void dropSessions() throws IOException {
		for (Socket s : sockets) {
			s.close();
		}
	}

	/** The number of sessions connected now (a logout closes the client's socket). */
	public int openSessions() {
		int n = 0;
		for (Socket s : sockets) {
			n += s.isClosed() ? 0 : 1;
		}
		return n;
	}

	// ---------------------------------------------------------------- one connection

	/** One client connection: handshake state, session key and the account logged in. */
	class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		byte[] clientKey, sessionKey, challenge;
		Account account;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				while (true) {
					int len = in.readInt();
					int type = in.readUnsignedShort();
					byte[] payload = new byte[len - 6];
					in.readFully(payload);
					frame(type, payload);
				}
			} catch (IOException e) {
				// client closed the connection
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		void frame(int type, byte[] payload) throws IOException, GeneralSecurityException {
			if (type == 31300) {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
				byte[] block = rsa.doFinal(payload);
				clientKey = Arrays.copyOfRange(block, 32, 56);
				// the challenge: the client's block with a new session key at 32..55
				challenge = block.clone();
				sessionKey = new byte[24];
				new SecureRandom().nextBytes(sessionKey);
				System.arraycopy(sessionKey, 0, challenge, 32, 24);
				send(31301, des(Cipher.ENCRYPT_MODE, clientKey, challenge));
			} else if (type == 31302) {
				if (!Arrays.equals(challenge, des(Cipher.DECRYPT_MODE, sessionKey, payload))) {
					socket.close();
				}
			} else if (type == 31303) {
				ByteBuffer inner = ByteBuffer.wrap(des(Cipher.DECRYPT_MODE, sessionKey, payload));
				int innerLen = inner.getInt();
				int code = inner.getShort() & 0xffff;
				byte[] body = new byte[innerLen - 6];
				inner.get(body);
				request(code, body);
			}
		}

		/** Sends a reply inside a 31303 frame. */
		void reply(int code, byte[]... parts) throws IOException, GeneralSecurityException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (byte[] p : parts) {
				b.write(p);
			}
			ByteBuffer inner = ByteBuffer.allocate(6 + b.size());
			inner.putInt(6 + b.size()).putShort((short) code).put(b.toByteArray());
			send(31303, des(Cipher.ENCRYPT_MODE, sessionKey, inner.array()));
		}

		synchronized void send(int type, byte[] payload) throws IOException {
			ByteBuffer f = ByteBuffer.allocate(6 + payload.length);
			f.putInt(6 + payload.length).putShort((short) type).put(payload);
			out.write(f.array());
			out.flush();
		}

		void error(String emg) throws IOException, GeneralSecurityException {
			reply(31803, message("CMSA_RF", "EMG", emg, "ECD", "SEE" + emg.replace("-", "")));
		}

		// ------------------------------------------------------------ requests

		void request(int code, byte[] body) throws IOException, GeneralSecurityException {
			Map<String, String> m = parseMessage(body);
			if (code == 10012) {
				pings++; // keep-alive ping
				return;
			}
			if (code == 31800) {
				login(m);
			} else if (account == null) {
				error("-2");
			} else if (code == 31819) {
				funds();
			} else if (code == 31850) {
				rate(m.get("DCCCY"));
			} else if (code == 31807) {
				order(m);
			} else if (code == 31810) {
				charge(m);
			} else if (code == 31813) {
				today();
			} else if (code == 31816 || code == 31828) {
				ByteBuffer b = ByteBuffer.wrap(body);
				history(code, String.valueOf(b.getInt()), String.valueOf(b.getInt()));
			} else if (code == 31822) {
				password(m);
			} else if (code == 31825) {
				buyingPower(m);
			} else if (code == 31841) {
				rejectReason(m.get("DCO"));
			} else {
				error("-29");
			}
		}

		void login(Map<String, String> m) throws IOException, GeneralSecurityException {
			Account a = accounts.get(m.get("UN"));
			if (a == null) {
				error("-21");
			} else if (!a.password.equals(m.get("UP"))) {
				error("-22");
			} else {
				account = a;
				reply(31803, message("CMSA_LOGONRP", "ACC", a.type, "PAS", a.quotePassword, "MAR", a.quoteLogin, "AID", a.id));
				reply(31803, message("CMSA_CIRO", "CN", a.name));
			}
		}

		/** 31821: buying power (float64), then the cash table and the holdings table. */
		void funds() throws IOException, GeneralSecurityException {
			List<String> cash = new ArrayList<String>();
			double buyingPower = 0;
			for (Map.Entry<String, double[]> e : account.cash.entrySet()) {
				String ccy = e.getKey();
				double[] c = e.getValue();
				String ab = account.id + "-" + ccy;
				String[][] levels = { { "L", num(c[0]) }, { "C", num(c[2]) }, { "O", num(c[1]) } };
				for (String[] l : levels) {
					cash.addAll(Arrays.asList(ab, ccy, account.id, num(c[0]), l[0], l[1]));
				}
				buyingPower += (c[0] - c[2]) * hkdPer(ccy);
			}
			List<String> held = new ArrayList<String>();
			for (Holding h : account.holdings) {
				Instrument i = instruments.get(h.exchange + "." + h.code);
				held.addAll(Arrays.asList(h.code, num(h.sellable), num(h.quantity), num(h.averageCost * h.quantity),
						num(h.sellable), num(i.last), num(i.previous), num(h.averageCost), num(h.averageCost),
						h.exchange, rates.get(i.currency)[0], i.currency));
			}
			reply(31821, ByteBuffer.allocate(8).putDouble(buyingPower).array(),
					table("CMSA_CH", new String[] { "AB", "CRC", "BSC", "CH", "US", "BL" }, cash),
					table("CMSA_SH", new String[] { "IC", "AQ", "HQ", "BT", "PL", "PO", "PP", "AP", "CP", "EXC", "XR", "CCY" }, held));
		}

		/** 31851: the rate of one currency, in HKD per unit. */
		void rate(String ccy) throws IOException, GeneralSecurityException {
			String[] r = rates.get(ccy);
			List<String> cells = r == null ? new ArrayList<String>() : Arrays.asList(ccy, r[1], r[0], r[2], r[3]);
			reply(31851, table("DCCSI", new String[] { "DCCCY", "DCDES", "DCXR", "DOSYM", "DCROD" }, cells), END);
		}

		// ------------------------------------------------------------ orders (31807, 31810, 31813)

		/**
		 * New (OAT 1), change (2) or cancel (3) of an order; a new or changed order fills when its
		 * price reaches the last price. 31808 holds the order (CMSA_OR) and then the answer that ends
		 * the client's wait (CMSA_ORP).
		 */
		void order(Map<String, String> m) throws IOException, GeneralSecurityException {
			String action = m.get("OAT");
			Order o = null;
			if (!"1".equals(action)) {
				o = openOrder(m.get("OID"));
				if (o == null) {
					error("-29");
					return;
				}
				if ("3".equals(action)) {
					o.status = "CAN";
					reply(31808, message("CMSA_OR", "OID", o.id, "OSS", o.status), message("CMSA_ORP", "OID", o.id));
					return;
				}
			}
			Instrument i = instruments.get(m.get("EXC") + "." + stripCode(m.get("EXC"), m.get("SC")));
			String side = "2".equals(m.get("OS")) ? "S" : "B";
			double price = parse(m.get("OP")), quantity = parse(m.get("OQ"));
			String check = i == null ? "-41" : check(i, side, m.get("OTP"), price, quantity, o);
			if (check != null) {
				error(check);
				return;
			}
			if (o == null) {
				o = new Order();
				o.id = String.format("T%04d", ++orderSeq);
				o.date = now("yyyyMMdd");
				o.time = now("HHmmss");
				o.exchange = i.exchange;
				o.code = i.code;
				o.side = side;
				o.type = m.get("OTP");
				o.status = "NEW";
				account.orders.add(o);
			}
			o.price = "AO".equals(m.get("OTP")) ? i.last : price;
			o.quantity = quantity;
			if ("B".equals(side) ? o.price >= i.last : o.price <= i.last) {
				execute(o, i);
			}
			reply(31808, message("CMSA_OR", "OID", o.id, "OSS", o.status), message("CMSA_ORP", "OID", o.id));
		}

		/** The error code of an order that can't be placed, or null. */
		String check(Instrument i, String side, String type, double price, double quantity, Order changed) {
			if (quantity <= 0 || quantity % i.lot != 0) {
				return "-56";
			}
			if (!"AO".equals(type) && price <= 0) {
				return "-57";
			}
			double value = ("AO".equals(type) ? i.last : price) * quantity;
			if ("B".equals(side)) {
				double[] cash = account.cash.get(i.currency);
				double reserved = changed == null ? 0 : changed.price * (changed.quantity - changed.filled);
				if (cash == null || cash[0] - cash[2] + reserved < value + charges(i.exchange, value)[5]) {
					return "-18";
				}
			} else {
				Holding h = holding(i);
				double reserved = changed == null ? 0 : changed.quantity - changed.filled;
				if (h == null || h.sellable + reserved < quantity) {
					return "-19";
				}
			}
			return null;
		}

		/** Fills the rest of an order at the last price: cash, holding and a fill record. */
		void execute(Order o, Instrument i) {
			double q = o.quantity - o.filled;
			double value = i.last * q;
			double[] cash = account.cash.get(i.currency);
			Holding h = holding(i);
			if ("B".equals(o.side)) {
				cash[0] -= value + charges(i.exchange, value)[5];
				if (h == null) {
					h = new Holding();
					h.exchange = i.exchange;
					h.code = i.code;
					account.holdings.add(h);
				}
				h.averageCost = (h.averageCost * h.quantity + value) / (h.quantity + q);
				h.quantity += q;
				h.sellable += q;
			} else {
				cash[0] += value - charges(i.exchange, value)[5];
				h.quantity -= q;
				h.sellable -= q;
				if (h.quantity == 0) {
					account.holdings.remove(h);
				}
			}
			o.average = i.last;
			o.filled = o.quantity;
			o.status = "FEX";
			account.fills.add(fill(o, q, i.last));
		}

		Order openOrder(String id) {
			for (Order o : account.orders) {
				if (o.id.equals(id) && ("NEW".equals(o.status) || "PEX".equals(o.status))) {
					return o;
				}
			}
			return null;
		}

		Holding holding(Instrument i) {
			for (Holding h : account.holdings) {
				if (h.exchange.equals(i.exchange) && h.code.equals(i.code)) {
					return h;
				}
			}
			return null;
		}

		/** 31811: the charges of an order, twice (the client waits for the second part). */
		void charge(Map<String, String> m) throws IOException, GeneralSecurityException {
			double value = parse(m.get("OP")) * parse(m.get("OQ"));
			double[] c = charges(m.get("EXC"), value);
			byte[] part = message("CMSA_CONRP", "CS_FF0", num(c[0]), "CS_FF1", num(c[1]), "CS_FF2", num(c[2]), "CS_FF6", num(c[3]));
			reply(31811, part, part);
		}

		/** 31815: today's orders ("TO") and today's fills ("TH"). */
		void today() throws IOException, GeneralSecurityException {
			String date = now("yyyyMMdd");
			reply(31815, orderTable(date, date), fillTable(date, date));
		}

		/** 31830 order history or 31818 fill history between two dates (yyyyMMdd), after 8 bytes. */
		void history(int code, String from, String to) throws IOException, GeneralSecurityException {
			byte[] t = code == 31828 ? orderTable(from, to) : fillTable(from, to);
			reply(code + 2, new byte[8], t, END);
		}

		byte[] orderTable(String from, String to) {
			List<String> cells = new ArrayList<String>();
			for (Order o : account.orders) {
				if (o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0) {
					cells.addAll(Arrays.asList(o.id, o.type, o.date, o.time, o.code, o.side, num(o.price), "0", "0", num(o.quantity),
							num(o.filled), o.status, "0", num(o.average), o.exchange));
				}
			}
			return table("TO", new String[] { "OID", "OT", "DT", "TM", "SC", "OS", "OP", "HP", "LP", "OQ", "FQ", "OSS", "GTD", "EP", "EXC" }, cells);
		}

		byte[] fillTable(String from, String to) {
			List<String> cells = new ArrayList<String>();
			for (Fill f : account.fills) {
				if (f.date.compareTo(from) >= 0 && f.date.compareTo(to) <= 0) {
					cells.addAll(Arrays.asList(f.orderId, f.date, f.time, f.code, f.side, num(f.price), num(f.quantity),
							num(f.price * f.quantity), f.exchange));
				}
			}
			return table("TH", new String[] { "OID", "DT", "TM", "SC", "OS", "TP", "FQ", "TO", "EXC" }, cells);
		}

		/** 31824 with 0 when the old password is right, 4 when it is wrong (the client's "old password wrong"), else 31823. */
		void password(Map<String, String> m) throws IOException, GeneralSecurityException {
			if (!account.password.equals(m.get("OP"))) {
				reply(31824, ByteBuffer.allocate(4).putInt(4).array());
			} else if (!m.get("NP").isEmpty()) {
				account.password = m.get("NP");
				reply(31824, new byte[4]);
			} else {
				reply(31823);
			}
		}

		/** 31827: the available cash of the market's currency. */
		void buyingPower(Map<String, String> m) throws IOException, GeneralSecurityException {
			String ccy = "HKD";
			for (Instrument i : instruments.values()) {
				if (i.exchange.equals(m.get("MC"))) {
					ccy = i.currency;
				}
			}
			double[] c = account.cash.get(ccy);
			double pv = c == null ? 0 : c[0] - c[2];
			reply(31827, table("PCP", new String[] { "PV" }, Arrays.asList(num(pv))), END);
		}

		/** 31842: why an order was rejected. */
		void rejectReason(String id) throws IOException, GeneralSecurityException {
			List<String> cells = new ArrayList<String>();
			for (Order o : account.orders) {
				if (o.id.equals(id) && !o.reason.isEmpty()) {
					cells.addAll(Arrays.asList(o.id, o.reason));
				}
			}
			reply(31842, table("DCGRR", new String[] { "DCO", "DCR" }, cells), END);
		}
	}

	/** Stamp duty, commission, trading fee, levy (CS_FF0, 1, 2, 6) of a trade value, then their sum at [5]. */
	double[] charges(String exchange, double value) {
		double[] r = charges.get(exchange);
		double[] c = new double[6];
		if (r != null && value > 0) {
			c[0] = Math.ceil(value * r[2] / 100);
			c[1] = round(Math.max(value * r[0] / 100, r[1]));
			c[2] = round(value * r[3] / 100);
			c[3] = round(value * r[4] / 100);
			c[5] = round(c[0] + c[1] + c[2] + c[3]);
		}
		return c;
	}

	static double round(double v) {
		return BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	static Fill fill(Order o, double quantity, double price) {
		Fill f = new Fill();
		f.orderId = o.id;
		f.date = o.date;
		f.time = o.time;
		f.exchange = o.exchange;
		f.code = o.code;
		f.side = o.side;
		f.price = price;
		f.quantity = quantity;
		return f;
	}

	/** The code as trade_prices.txt writes it: HKG codes have 5 digits, CNY codes 6. */
	static String stripCode(String exchange, String code) {
		if (code == null) {
			return "";
		}
		if ("HKG".equals(exchange) && code.matches("\\d+")) {
			return String.format("%05d", Integer.parseInt(code));
		}
		return code;
	}

	static double parse(String v) {
		try {
			return Double.parseDouble(v.replace(",", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String now(String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());
	}

	double hkdPer(String ccy) {
		return Double.parseDouble(rates.get(ccy)[0]);
	}

	static String num(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "DESede"));
		return c.doFinal(data);
	}

	// ---------------------------------------------------------------- bodies

	/** TradeMessage: int32 len | type 0 | name 0 | mark | int32 n | n x (key 0 value 0) | mark. GBK, CN in UTF-8. */
	static byte[] message(String type, String... keyValues) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		for (int i = 0; i < keyValues.length; i += 2) {
			z(p, keyValues[i].getBytes(GBK));
			z(p, keyValues[i + 1].getBytes("CN".equals(keyValues[i]) ? StandardCharsets.UTF_8 : GBK));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		z(b, type.getBytes(GBK));
		z(b, new byte[0]);
		b.write(0);
		b.write(ByteBuffer.allocate(4).putInt(keyValues.length / 2).array(), 0, 4);
		b.write(p.toByteArray(), 0, p.size());
		b.write(0);
		return withLength(b);
	}

	/** ResultTable: int32 len | type 0 | mark | int32 ncol | names 0 | int32 ncell | cells 0 | mark. GBK. */
	static byte[] table(String type, String[] columns, List<String> cells) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		z(b, type.getBytes(GBK));
		b.write(0);
		b.write(ByteBuffer.allocate(4).putInt(columns.length).array(), 0, 4);
		for (String c : columns) {
			z(b, c.getBytes(GBK));
		}
		b.write(ByteBuffer.allocate(4).putInt(cells.size()).array(), 0, 4);
		for (String c : cells) {
			z(b, c.getBytes(GBK));
		}
		b.write(0);
		return withLength(b);
	}

	private static void z(ByteArrayOutputStream b, byte[] text) {
		b.write(text, 0, text.length);
		b.write(0);
	}

	private static byte[] withLength(ByteArrayOutputStream b) {
		return ByteBuffer.allocate(4 + b.size()).putInt(4 + b.size()).put(b.toByteArray()).array();
	}

	/** The properties of a TradeMessage body (sent as GBK); an empty map for other bodies. */
	public static Map<String, String> parseMessage(byte[] body) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (body.length < 4 || ByteBuffer.wrap(body).getInt() != body.length) {
			return m;
		}
		int[] pos = { 4 };
		m.put("", text(body, pos)); // type
		text(body, pos); // name
		pos[0]++; // mark
		int n = ByteBuffer.wrap(body, pos[0], 4).getInt();
		pos[0] += 4;
		for (int i = 0; i < n; i++) {
			String k = text(body, pos);
			m.put(k, text(body, pos));
		}
		return m;
	}

	private static String text(byte[] b, int[] pos) {
		int end = pos[0];
		while (b[end] != 0) {
			end++;
		}
		String s = new String(b, pos[0], end - pos[0], GBK);
		pos[0] = end + 1;
		return s;
	}
}
