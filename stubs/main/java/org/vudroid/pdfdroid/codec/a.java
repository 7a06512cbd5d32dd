/*
 * Stand-in for the PDF codec library's download helper that StockSectionActivity fetches PDF
 * files with (part of a native library no registry serves). It hands on to Apache HttpClient,
 * built as HttpConn builds it (the system proxy settings decide the route).
 */
package org.vudroid.pdfdroid.codec;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

public class a {

	/** GETs url and returns the response's entity. */
	public static HttpEntity a(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		HttpResponse response = client.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		return response.getEntity();
	}
}
