/*
 * Stand-in for the PDF codec library's download helper that StockSectionActivity fetches PDF
 * files with (part of a native library no registry serves). It hands on to Apache HttpClient.
 */
package org.vudroid.pdfdroid.codec;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

public class a {

	/** GETs url (through the system proxy settings, as the platform client does) and returns the response's entity. */
	public static HttpEntity a(String url) throws IOException {
		HttpResponse response = HttpClients.createSystem().execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		return response.getEntity();
	}
}
