/*
 * Robolectric tests check the bytes the trade client writes: RsaPacketBuilder's handshake is
 * decrypted with TradeServer's private RSA key, its message frames are decrypted with
 * PacketEncryptor under a fixed session key, and the inner message is parsed with
 * TradeServer.parseMessage. The last test connects an RsaSocketConnection to a local TradeServer
 * and calls sendNext after the send queue has been emptied, which must leave the connection up.
 */
package com.fennoto.css.trade.rsaservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennoto.TestSupport.Clean;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.TradeServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rsaservice wire format the client writes: handshake and 3DES frames; the socket's send queue. */
@RunWith(RobolectricTestRunner.class)
public class TradePacketTest {

	@Rule
	public final Clean clean = new Clean();

	@Test
	public void handshakeCarriesTheClientKeyUnderTheServersRsaKey() throws Exception {
		new TradeServer(); // names its modulus in the system property the client reads
		byte[] packet = new RsaPacketBuilder().buildHandshakePacket();
		// 134 = 4-byte length + 2-byte code + one 128-byte RSA block, and the length field counts
		// the whole packet.
		assertEquals(134, packet.length);
		assertEquals(134, NumberUtil.byteArrayToInt(packet, 0, 4));
		assertEquals(31300, NumberUtil.byteArrayToInt(packet, 4, 2));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, TradeServer.KEYS.getPrivate());
		byte[] block = rsa.doFinal(Arrays.copyOfRange(packet, 6, 134));
		assertEquals("asia", new String(block, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("asia", new String(block, 56, 4, StandardCharsets.US_ASCII));
		// Bytes 32 to 56 of the decrypted block, 24 bytes in all, must equal the client's
		// PacketEncryptor.key.
		assertArrayEquals(PacketEncryptor.key, Arrays.copyOfRange(block, 32, 56));
	}

	@Test
	public void framesAreEncryptedWithTheSessionKey() {
		byte[] sessionKey = "0123456789abcdefghijklmn".getBytes(StandardCharsets.US_ASCII);
		TradeMessage m = new TradeMessage("CMSA_LOGON", null);
		m.addProperty("UN", "T1001");
		m.addProperty("UP", "密码1");
		// Each frame nests two headers: an outer length and code (31303) wrap the 3DES ciphertext,
		// and the plaintext opens with its own length and the given code (31800).
		byte[] frame = RsaPacketBuilder.buildPacket(m, sessionKey, 31800);
		assertEquals(frame.length, NumberUtil.byteArrayToInt(frame, 0, 4));
		assertEquals(31303, NumberUtil.byteArrayToInt(frame, 4, 2));
		byte[] inner = PacketEncryptor.decrypt(sessionKey, Arrays.copyOfRange(frame, 6, frame.length));
		assertEquals(inner.length, NumberUtil.byteArrayToInt(inner, 0, 4));
		assertEquals(31800, NumberUtil.byteArrayToInt(inner, 4, 2));
		// The parsed map stores the message name under the empty key.
		Map<String, String> props = TradeServer.parseMessage(Arrays.copyOfRange(inner, 6, inner.length));
		assertEquals("CMSA_LOGON", props.get(""));
		assertEquals("T1001", props.get("UN"));
		assertEquals("密码1", props.get("UP"));

		// the history requests carry the two dates (yyyyMMdd) as int32s
		frame = RsaPacketBuilder.buildPacketWithIds(sessionKey, 31816, 20261201, 20261214);
		inner = PacketEncryptor.decrypt(sessionKey, Arrays.copyOfRange(frame, 6, frame.length));
		// 14 = 4-byte length + 2-byte code + two 4-byte ints, so the dates sit at offsets 6 and
		// 10.
		assertEquals(14, NumberUtil.byteArrayToInt(inner, 0, 4));
		assertEquals(20261201, NumberUtil.byteArrayToInt(inner, 6, 4));
		assertEquals(20261214, NumberUtil.byteArrayToInt(inner, 10, 4));
	}

	@Test
	public void aQueueClearedBeforeTheSenderTakesItsFrameEndsTheSend() throws Exception {
		TradeServer server = new TradeServer();
		server.start();
		ServerInfo info = new ServerInfo();
		info.serverIp = "127.0.0.1";
		info.serverPort = server.getPort();
		// The list is cleared so the connection can only reach the local server.
		GlobalUtil.tradeServerList.clear();
		GlobalUtil.tradeServerList.add(info);
		RsaSocketConnection connection = new RsaSocketConnection(0, null);
		try {
			assertTrue(connection.isConnected());
			// closeAll on the receive thread emptied the queue after the sender saw a frame in it
			connection.sendQueue.clear();
			connection.sendNext();
			assertTrue(connection.isConnected());
		} finally {
			// The connection and the server are closed even when an assertion fails, so no socket
			// outlives the test.
			connection.closeAll();
			server.stop();
		}
	}
}
