/*
 * Runs DataService instance 0 against a local QuoteServer through three failures in order: an
 * error reply, a request the server never answers, and a server that has gone away. setUp starts
 * the server and tearDown stops it. The steps share one login and one connection, so their order
 * matters.
 */
package com.fennoto.common.market.service;

import static com.fennoto.TestSupport.startQuotes;
import static com.fennoto.TestSupport.stopQuotes;
import static com.fennoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennoto.TestSupport.Clean;
import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.stubs.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** DataService's failures against the stand-in QuoteServer: an error reply, no reply, the server gone. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	@Rule
	public final Clean clean = new Clean();
	QuoteServer server;
	DataService ds;

	@Before
	public void setUp() throws Exception {
		server = startQuotes();
		ds = DataService.getInstance(0);
	}

	@After
	public void tearDown() throws Exception {
		stopQuotes(server);
	}

	@Test
	public void failureStates() throws Exception {
		// Login returns 0 on success, and the requests below use this connection.
		assertEquals(0, ds.login("demo", "demo123", ""));
		// error reply: an unknown code (state 4, the server failed it)
		StockPrice price = new StockPrice();
		price.reqCode = "E99999";
		ds.searchPrice(price);
		Tools.waittingForResponse(price);
		assertEquals(4, price.state);

		// no reply: run() gives up after 10 s (here the last 100 ms of them), marks TIMEOUT and
		// still sends what=0
		final List<Integer> what = new ArrayList<Integer>();
		ds.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		});
		// silent stops the server from answering, so only run()'s own timer ends the wait.
		server.silent = true;
		KLine k = new KLine();
		k.reqCode = "E00700";
		k.reqType = 3;
		ds.searchKLine(k);
		// Starting the timer 100 ms short of Const.TIME_OUT lets a single run() call reach the
		// timeout without waiting the whole period.
		ds.timer = Const.TIME_OUT - 100;
		ds.run();
		// The handler posts to the main looper, which must be idled before the list of what values
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataService.TIMEOUT, k.state);
		assertTrue(ds.timer >= 10000);
		assertEquals(0, (int) what.get(0));

		// server gone: the connection drops, requests fail at once, and a login where nothing
		// listens reports -100 (a port held, not listening, that no other process can take)
		server.stop();
		// loginSucc returns to -1 once the service sees the dropped connection. The request after
		// that fails at once with FAIL instead of waiting.
		waitFor(() -> GlobalUtil.loginSucc == -1);
		price = new StockPrice();
		price.reqCode = "E00700";
		ds.searchPrice(price);
		assertEquals(DataService.FAIL, price.state);
		assertFalse(ds.conn.isConnected());
		// A socket that is bound but never listening keeps the port taken, so the connect inside
		// login is refused; try-with-resources frees the port afterwards.
		try (Socket held = new Socket()) {
			held.bind(new InetSocketAddress("127.0.0.1", 0));
			GlobalUtil.serverList.get(0).serverPort = held.getLocalPort();
			assertEquals(-100, ds.login("demo", "demo123", ""));
		}
	}
}
