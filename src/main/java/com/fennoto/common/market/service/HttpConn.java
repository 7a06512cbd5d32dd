/*
 * Fetches data from HTTP servers in three ways: a GET that returns trimmed text, a GET that
 * returns raw bytes, and a request that writes raw bytes to a URLConnection and reads back a reply
 * framed by a 4-byte length that counts itself. getInput wraps readURLConnection and asks a backup
 * host when the primary host gives back blank text. httpConnect hands the framed body to readBody.
 * Each call builds its own client or connection, so calls share no connection state.
 */
package com.fennoto.common.market.service;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 请求HTTP的连接类，并读取服务器的返回
 */
public class HttpConn {
	/**
	 * Caps the first buffer so a large length prefix does not allocate the whole body before any
	 * bytes arrive; readBody doubles the buffer from there.
	 */
	private static final int READ_CHUNK_SIZE = 8192;// 读报体时每次扩充的缓冲区大小

	/**
	 * 请求HTTP服务器，并读取返回的字符串，使用于默认的ISO-8859-1编码
	 * 
	 * @param strAddr
	 *            请求服务器的url地址
	 * @return 服务器返回的字符串
	 */
	public String getInput(String strAddr) {
		// Stays null for a null or blank address; readURLConnection itself returns "" rather than
		// null on failure.
		String strResult = null;
		if (strAddr != null && !"".equals(strAddr.trim())) {
			// 连接服务器
			strResult = readURLConnection(strAddr);
			// The retry runs only for a blank reply from an address containing the primary host
			// prefix, and asks the backup host for the same path.
			if ((strResult == null || "".equals(strResult.trim()))
					&& strAddr.indexOf("http://config.primary-host.example/") != -1) {
				// 主地址不可用时切换到备用地址，并给GlobalUtil.ServerAddress赋值，这样在其他程序中继续使用
				strResult = readURLConnection(
						strAddr.replace("http://config.primary-host.example/", "http://config.backup-host.example/"));
				if (strResult != null && !"".equals(strResult.trim())) {
					// Written only after the backup host returns non-blank text; a failed backup
					// leaves the shared address as it was.
					GlobalUtil.ServerAddress = "http://config.backup-host.example/";
				}
			}
			if (strResult != null && !"".equals(strResult.trim())) {
			}
		}
		return strResult;
	}

	/**
	 * 请求HTTP服务器，并读取返回的字节
	 * 
	 * @param strAddr
	 *            请求服务器的url地址
	 * @return 服务器返回的字节
	 */
	public byte[] getInputBytes(String strAddr) {
		// Any exception, including a malformed address, is printed and gives null, as does any
		// status other than 200; unlike readURLConnection, no timeouts are set here.
		try {
			HttpClient httpclient = new DefaultHttpClient();// 得到http链接器
			((DefaultHttpClient) httpclient).setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));// 系统代理设置
			HttpGet request = new HttpGet(strAddr);// 打开http的get请求实例
			HttpResponse response = httpclient.execute(request);// 执行请求实例,得到响应
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 判断是否响应成功,由状态码决定:状态码有:200成功/500异常
				return EntityUtils.toByteArray(response.getEntity());
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 向HTTP服务器发送数据，并读取返回的字节
	 * 
	 * @param strAddr
	 *            请求服务器的url地址
	 * @param b
	 *            要发送的数据
	 * @return 服务器返回的字节（去掉4字节的包长度）
	 */
	@SuppressWarnings("deprecation")
	public byte[] httpConnect(String strAddr, byte[] b) {
		// Stays null when the length prefix is 4 or less, or when any step throws.
		byte[] result = null;

		try {
			URLConnection hc = null;
			OutputStream os = null;
			InputStream is = null;
			URL url = new URL(strAddr);

			hc = url.openConnection();
			hc.setDoOutput(true);

			os = hc.getOutputStream();
			os.write(b);

			is = hc.getInputStream();
			byte packlen[] = new byte[4];
			is.read(packlen, 0, packlen.length);
			// The prefix counts itself, so a value of 12 leaves 8 body bytes for readBody.
			int nPacklen = NumberUtil.byteArrayToInt(packlen, 0, packlen.length);
			if (nPacklen > 4) {
				result = readBody(is, nPacklen - 4);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			Log.w("HttpConn", e + "");
		}

		return result;
	}

	/**
	 * Reads up to len bytes and returns an array exactly as long as the bytes read. If the stream
	 * ends early, the array is cut to the bytes received. The buffer starts at min(len, 8192) and
	 * doubles when full, capped at len: for len 20000 it goes 8192, 16384, 20000.
	 */
	private static byte[] readBody(InputStream in, int len) throws IOException {
		byte[] buf = new byte[Math.min(len, READ_CHUNK_SIZE)];
		int count = 0;
		while (count < len) {
			if (count == buf.length) {
				// Doubling in long keeps 2 * length from overflowing int before the cap at len is
				// applied.
				buf = Arrays.copyOf(buf, (int) Math.min((long) len, 2L * buf.length));
			}
			int n = in.read(buf, count, buf.length - count);
			if (n < 0) {
				return Arrays.copyOf(buf, count);
			}
			count += n;
		}
		return buf;
	}

	/**
	 * 请求url并读取服务器返回的字符串
	 * 
	 * @param strAddr
	 *            要请求的url
	 * @return 服务器的返回字符串
	 */
	public String readURLConnection(String strAddr) {
		// Stays "" for a non-200 status or on any exception, so callers test for blank rather than
		// null.
		String strResult = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			((DefaultHttpClient) httpclient).setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));// 系统代理设置
			// Connect and read each wait at most 3000 ms, which bounds how long getInput waits
			// before it tries the backup host.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);// 设置连接超时
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);// 设置socket等待数据超时时间
            
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 3000);// 设置连接超时
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 3000);// 设置socket等待数据超时时间
			HttpGet request = new HttpGet(strAddr);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 判断是否响应成功,由状态码决定

				//打印响应头
				for(Header header : response.getAllHeaders()) {
					System.out.println( "Key : " + header.getName() + " ,Value : " + header.getValue() );
				}
				// EntityUtils decodes using the charset named by the entity and falls back to
				// ISO-8859-1 when none is given.
				strResult = EntityUtils.toString(response.getEntity()).trim();
				Header htype = response.getFirstHeader("Content-Type");
				if(htype != null) {
					String type = htype.getValue();
					// For a Content-Type ending in utf-8 (any case), the text is re-encoded as
					// UTF-8 and read back as ISO-8859-1, so each char holds one UTF-8 byte; a
					// 3-byte character becomes three chars the caller must turn back into bytes.
					if(type.trim().toLowerCase().endsWith("utf-8")) {
						byte[] b2 = strResult.getBytes("UTF-8");
						strResult = new String(b2, "ISO-8859-1");
					}
				}
			}
		} catch (Exception e) {
			strResult = "";
			e.printStackTrace();
		}
		return strResult;
	}
}
