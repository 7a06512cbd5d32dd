/*
 * Encrypts and decrypts whole byte arrays with DESede in ECB mode with PKCS5 padding, under
 * whatever key the caller passes. key holds shared static state: it is filled with random bytes
 * once, when the class loads, and RSA_KEY is the same array object, not a copy.
 */
package com.fennoto.css.trade.rsaservice;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede, 24-byte keys) cipher of the trade link. {@link #key} is this client's key: it goes
 * to the server inside the RSA handshake block (RsaPacketBuilder), and the server's challenge comes
 * back encrypted under it ({@link #RSA_KEY}); the challenge carries the session key (bytes 32..55)
 * that encrypts every later frame.
 */
public final class PacketEncryptor {

	public static final byte[] key = new byte[24];
	static {
		new SecureRandom().nextBytes(key);
	}

	/** The key the handshake challenge is encrypted with: the one sent in the RSA block. */
	public static final byte[] RSA_KEY = key;

	public static byte[] encrypt(byte[] desKey, byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, desKey, data);
	}

	public static byte[] decrypt(byte[] desKey, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, desKey, data);
	}

	private static byte[] crypt(int mode, byte[] desKey, byte[] data) {
		try {
			// A new Cipher is made for every call, so calls share no cipher state. Padding rounds
			// the output up to whole 8-byte blocks: 20 bytes give 24, and 16 bytes also give 24.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(desKey, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Any provider failure, such as a key length DESede rejects or bad padding on decrypt,
			// comes out unchecked.
			throw new IllegalStateException(e);
		}
	}
}
