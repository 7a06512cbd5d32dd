/*
 * STAND-IN (test scope): a local HTTP config server for the tests and the start runner, in place of
 * the real configuration host. Built on com.sun.net.httpserver, it listens on 127.0.0.1 with a port
 * chosen by the OS: start(), getPort(), stop(). Its answers come from the files in
 * stubs/data/config/:
 * - smx/mobileServers.xml: the market servers of mobileServers.txt, each at its loopback host and
 *   the quote server port given by setQuotePort;
 * - the trade server list page (any path containing "tradeServers"): the entries of
 *   tradeServers.txt as "cms_server_N" sections of key="value" lines, at 127.0.0.1 and the trade
 *   server port given by setTradePort, in GBK;
 * - smx/mobile/brokers.xml: the broker list of brokers.txt;
 * - WebAPI/Api_est_time.aspx, and "/" with a zone query: the New York time as
 *   <timestamp>epoch seconds</timestamp>;
 * - app/other/hgttable: the HGT list of hgt.txt as {"result":0,"msg":"","data":{...}};
 * - mobile/mob_Nav.aspx?Code=C&Lan=CN|Big: the F10 page of code C, a link per document of C in
 *   f10.txt (code|title sc|title tc|PDF file under mobile/pdf/, served as a file);
 * - any other path: the file of that path under stubs/data/config/ (client services, banner,
 *   F10 pages, PDFs, icons, news pages), else 404.
 * Requests naming another host (the app's placeholder hosts) reach it when the client's
 * http.proxyHost/http.proxyPort point here; the path decides the answer.
 */
package com.fennoto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ConfigServer {

	private final File dir;
	private HttpServer server;
	private volatile int quotePort = 7709;
	private volatile int tradePort = 7710;

	public ConfigServer() {
		this(new File("stubs/data/config"));
	}

	public ConfigServer(File dir) {
		this.dir = dir;
	}

	/** The port of the quote server that mobileServers.xml lists. */
	public void setQuotePort(int port) {
		quotePort = port;
	}

	/** The port of the trade server that the trade server list page lists. */
	public void setTradePort(int port) {
		tradePort = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		// one request of its own, so that the app's first one (the HGT list, read with a 100 ms
		// timeout) does not wait for the server's classes to load
		new java.net.URL("http://127.0.0.1:" + getPort() + "/app/other/hgttable").openStream().close();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		if (path.endsWith("/smx/mobileServers.xml")) {
			reply(ex, "text/xml; charset=utf-8", mobileServers().getBytes(StandardCharsets.UTF_8));
		} else if (path.contains("tradeServers")) {
			reply(ex, "text/plain", tradeServers().getBytes(Charset.forName("GBK")));
		} else if (path.endsWith("/smx/mobile/brokers.xml")) {
			reply(ex, "text/xml; charset=utf-8", brokers().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/WebAPI/Api_est_time.aspx") || ("/".equals(path) && query != null && query.contains("zone="))) {
			reply(ex, "text/xml; charset=utf-8", usTime().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/app/other/hgttable")) {
			reply(ex, "application/json; charset=utf-8", hgt().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/mobile/mob_Nav.aspx")) {
			reply(ex, "text/html; charset=utf-8", f10(query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
		} else {
			File f = new File(dir, path.replaceFirst("^/+", ""));
			if (!path.contains("..") && f.isFile())
				reply(ex, type(f.getName()), Files.readAllBytes(f.toPath()));
			else
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private String mobileServers() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<servers>\n");
		for (String[] f : rows("mobileServers.txt"))
			sb.append("<server><key>").append(f[0]).append("</key><name><chs>").append(f[1]).append("</chs><cht>")
					.append(f[2]).append("</cht></name><ip>").append(f[5]).append("</ip><port>").append(quotePort)
					.append("</port><realtime>").append(f[3]).append("</realtime><operator>").append(f[4])
					.append("</operator></server>\n");
		return sb.append("</servers>\n").toString();
	}

	private String tradeServers() throws IOException {
		StringBuilder sb = new StringBuilder();
		int n = 1;
		for (String[] f : rows("tradeServers.txt"))
			sb.append("cms_server_").append(n++).append("\r\nkey=\"").append(f[0]).append("\"\r\nservername=\"")
					.append(f[1]).append("\"\r\nserverip=\"127.0.0.1\"\r\nserverport=\"").append(tradePort)
					.append("\"\r\n");
		return sb.toString();
	}

	private String brokers() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<brokers v=\"1\">\n");
		for (String[] f : rows("brokers.txt"))
			sb.append("<broker><key>").append(f[0]).append("</key><name><chs>").append(f[1]).append("</chs><cht>")
					.append(f[2]).append("</cht></name></broker>\n");
		return sb.append("</brokers>\n").toString();
	}

	private String usTime() {
		long now = System.currentTimeMillis();
		long local = (now + TimeZone.getTimeZone("America/New_York").getOffset(now)) / 1000;
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result><status>OK</status><timestamp>" + local
				+ "</timestamp></result>\n";
	}

	private String hgt() throws IOException {
		String ver = "";
		String hgt = "", ggt = "";
		for (String line : lines("hgt.txt")) {
			String[] w = line.split("\\s+");
			if ("hgt".equals(w[0]))
				hgt = codes(w);
			else if ("ggt".equals(w[0]))
				ggt = codes(w);
			else
				ver = w[0];
		}
		return "{\"result\":0,\"msg\":\"\",\"data\":{\"ver\":\"" + ver + "\",\"hgt\":[" + hgt + "],\"ggt\":[" + ggt + "]}}";
	}

	private String f10(String query) throws IOException {
		String code = query.replaceAll("(?i)^.*\\bCode=([^&]*).*$", "$1");
		int lan = query.contains("Lan=Big") ? 2 : 1;
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>F10 ").append(code)
				.append("</h3><ul>\n");
		for (String[] f : rows("f10.txt"))
			if (f[0].equals(code))
				sb.append("<li><a href=\"pdf/").append(f[3]).append("\">").append(f[lan]).append("</a></li>\n");
		return sb.append("</ul></body></html>\n").toString();
	}

	private static String codes(String[] w) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < w.length; i++)
			sb.append(i > 1 ? "," : "").append('"').append(w[i]).append('"');
		return sb.toString();
	}

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				out.add(line.trim());
		return out;
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String line : lines(name))
			out.add(line.split("\\|", -1));
		return out;
	}

	private static String type(String name) {
		if (name.endsWith(".xml"))
			return "text/xml; charset=utf-8";
		if (name.endsWith(".htm") || name.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (name.endsWith(".pdf"))
			return "application/pdf";
		if (name.endsWith(".png"))
			return "image/png";
		return "application/octet-stream";
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		reply(ex, 200, type, body);
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
