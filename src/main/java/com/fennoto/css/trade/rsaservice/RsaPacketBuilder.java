/*
 * Builds byte frames for the trade server. A handshake frame carries a body RSA-encrypted with the
 * configured public key, and message frames carry a body encrypted with a session key through
 * PacketEncryptor. Every frame starts with a 4-byte total length and a 2-byte version value, and
 * its encrypted part begins at offset 6. The handshake copies the shared static
 * PacketEncryptor.key as it stands at call time, while the other builders take their key as an
 * argument.
 */
package com.fennoto.css.trade.rsaservice;

import com.fennoto.common.common.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;

public final class RsaPacketBuilder {
	
	static final Map orderTypeLabels = new HashMap();
	
	/**
	 * Both result-code arrays hold eleven entries.
	 */
	static final int[] resultCodes = {1, -1, -8, -201, -203, -204, -205, -206, -207, -208, -209};
	
	static final int[] resultCodeTable = new int[11];
	static {
		// Index 1 is never assigned and keeps Java's default of 0.
		resultCodeTable[0] = 1;
		resultCodeTable[2] = -2;
		resultCodeTable[3] = -1;
		resultCodeTable[4] = -3;
		resultCodeTable[5] = -4;
		resultCodeTable[6] = -5;
		resultCodeTable[7] = -6;
		resultCodeTable[8] = -7;
		resultCodeTable[9] = -8;
		resultCodeTable[10] = -9;
	}
	
	static {
		// Maps order-type codes to their display labels.
		orderTypeLabels.put("AO", "竞价盘");
		orderTypeLabels.put("ALO", "竞价限价盘");
		orderTypeLabels.put("LO", "限价盘");
		orderTypeLabels.put("ELO", "增强限价盘");
		orderTypeLabels.put("SLO", "特别限价盘");
	}
	
	// The trade server's RSA modulus; the system property "fennoto.trade.rsa.modulus" may name another.
	String modulusHex = System.getProperty("fennoto.trade.rsa.modulus", "BB8DAFD0D62ACA2B66D64AB55B100526F0C86D48B25FABDDBF2AB5C6F66732185823A9BE2A6B6C1D1657C42FEAC9770B468D99BDAED0A038B4F3E20D31D721FC0FCA25D9438D5E0698553A932B116170CFA1C4EEC5F5D64BAC14B1ADF9AEE9668547FBD5644DA15AE8B0FA45ECBDF40FFBE5072F0804BCEBA4FD5F444A8C227D");
	String publicExponent = "010001";
	
	public final byte[] buildHandshakePacket() {
		// The frame is 134 bytes: 4 for the length, 2 for the version and the remaining 128 for
		// the RSA output.
		byte[] packetData = new byte[134];	
		byte[] lengthBytes = NumberUtil.intToByteArray(packetData.length, 4);
		byte[] versionBytes = NumberUtil.intToByteArray(31300, 2);
		byte[] serverIdBytes = NumberUtil.fillBytesByZero("asia".getBytes(), 4);
		byte[] usernameBytes = NumberUtil.fillBytesByZero(new byte[0], 4);
		byte[] passwordBytes = NumberUtil.fillBytesByZero(new byte[0], 24);
		
		byte[] aesKey = PacketEncryptor.key;
		
		// 60-byte block: server id, username, password, AES key, server id again; RSA-encrypted below
		byte[] rawData = new byte[60];	
		// Offsets 0, 4, 8, 32 and 56 leave widths of 4, 4, 24, 24 and 4 bytes, which fill exactly
		// 60.
		NumberUtil.arrayCopy(serverIdBytes, rawData, 0);
		NumberUtil.arrayCopy(usernameBytes, rawData, 4);
		NumberUtil.arrayCopy(passwordBytes, rawData, 8);
		NumberUtil.arrayCopy(aesKey, rawData, 32);
		NumberUtil.arrayCopy(serverIdBytes, rawData, 56);

		byte[] encryptedRawData = null;
		RsaEncryptor rsaEncryptor = RsaEncryptor.getInstance();
		// The key is set on each call before encrypting. If either step throws, the trace is
		// printed, nothing is rethrown and encryptedRawData is left null.
		try {
			rsaEncryptor.setPublicKey(modulusHex, publicExponent);
			encryptedRawData = rsaEncryptor.encrypt(rawData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NumberUtil.arrayCopy(lengthBytes, packetData, 0);
		NumberUtil.arrayCopy(versionBytes, packetData, 4);
		NumberUtil.arrayCopy(encryptedRawData, packetData, 6);

		return packetData;
	}
	
	/**
	 * Example: a 10-byte message gives a 16-byte inner block whose length field reads 16. If
	 * encryption returns N bytes, the frame is N + 6 bytes and its length field reads N + 6. A
	 * null message yields a 6-byte inner block.
	 */
	public final static byte[] buildPacket(TradeMessage message, byte[] sessionKey, int mwcode) {
		byte[] messageBytes = new byte[0];
		if (message != null) {
			messageBytes =  message.toBytes();
		}

		// inner block: length, message code, body; AES-encrypted and then framed with length and version
		int totalLength = messageBytes.length + 6;

		byte[] encryptedData = new byte[totalLength];
		byte[] totalLengthBytes = NumberUtil.intToByteArray(encryptedData.length, 4);
		byte[] mwcodeBytes = NumberUtil.intToByteArray(mwcode, 2);

		NumberUtil.arrayCopy(totalLengthBytes, encryptedData, 0);
		NumberUtil.arrayCopy(mwcodeBytes, encryptedData, 4);
		NumberUtil.arrayCopy(messageBytes, encryptedData, 6);

		// The encrypted length comes from PacketEncryptor and may differ from the plain length, so
		// the outer frame is sized only after encrypting.
		byte[] encryptedDataToSend = PacketEncryptor.encrypt(sessionKey, encryptedData);

		int totalPacketLength = encryptedDataToSend.length + 6;

		byte[] packetData = new byte[totalPacketLength];
		byte[] lengthBytes = NumberUtil.intToByteArray(packetData.length, 4);
		// Message frames carry a different version value than the handshake.
		byte[] versionBytes = NumberUtil.intToByteArray(31303, 2);

		NumberUtil.arrayCopy(lengthBytes, packetData, 0);
		NumberUtil.arrayCopy(versionBytes, packetData, 4);
		NumberUtil.arrayCopy(encryptedDataToSend, packetData, 6);

		return packetData;
	}
	
	/**
	 * Sends a message code with an always-empty body, optionally followed by session and sequence
	 * ids. The ids are written only when both are non-null, giving a 14-byte inner block. If
	 * either is null, both are dropped and the block is 6 bytes.
	 */
	public final static byte[] buildPacketWithIds(byte[] sessionKey, int mwcode, Integer sessionId, Integer sequenceId) {
		byte[] bodyBytes = new byte[0];

		int idsLength = 0;
		if (sessionId != null && sequenceId != null) {
			idsLength = 8;
		}

		int totalLength = bodyBytes.length + 6 + idsLength;

		byte[] encryptedData = new byte[totalLength];
		byte[] totalLengthBytes = NumberUtil.intToByteArray(encryptedData.length, 4);
		byte[] mwcodeBytes = NumberUtil.intToByteArray(mwcode, 2);

		NumberUtil.arrayCopy(totalLengthBytes, encryptedData, 0);
		NumberUtil.arrayCopy(mwcodeBytes, encryptedData, 4);
		if (sessionId != null && sequenceId != null) {
			byte[] sessionIdBytes = NumberUtil.intToByteArray(sessionId.intValue(), 4);
			byte[] sequenceIdBytes = NumberUtil.intToByteArray(sequenceId.intValue(), 4);
			NumberUtil.arrayCopy(sessionIdBytes, encryptedData, 6);
			NumberUtil.arrayCopy(sequenceIdBytes, encryptedData, 10);
		}
		// The body is empty, so this copy adds nothing after the ids.
		NumberUtil.arrayCopy(bodyBytes, encryptedData, 6 + idsLength);

		byte[] encryptedDataToSend = PacketEncryptor.encrypt(sessionKey, encryptedData);

		int totalPacketLength = encryptedDataToSend.length + 6;

		byte[] packetData = new byte[totalPacketLength];
		byte[] lengthBytes = NumberUtil.intToByteArray(packetData.length, 4);
		byte[] versionBytes = NumberUtil.intToByteArray(31303, 2);

		NumberUtil.arrayCopy(lengthBytes, packetData, 0);
		NumberUtil.arrayCopy(versionBytes, packetData, 4);
		NumberUtil.arrayCopy(encryptedDataToSend, packetData, 6);

		return packetData;
	}

}
