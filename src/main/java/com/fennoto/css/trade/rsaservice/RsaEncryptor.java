/*
 * Holds one process-wide RSA public key built from hexadecimal modulus and exponent strings. It
 * encrypts byte arrays with that key using PKCS#1 v1.5 padding. setPublicKey must run before the
 * first encrypt, because encrypt creates and initialises the cipher once and then keeps reusing
 * it.
 */
package com.fennoto.css.trade.rsaservice;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaEncryptor {
    
    private int keySize;
    
    private Key publicKey;
    
    private Cipher cipher;

    private static RsaEncryptor instance;
    
    private RsaEncryptor() {
        
    }
    
    public static RsaEncryptor getInstance() {
        if(null == instance){
            instance = new RsaEncryptor();
        }
        return instance;
    }
    
    public final void setPublicKey(String modulus, String pubExp) throws NoSuchAlgorithmException, InvalidKeySpecException {
        
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        
        BigInteger module = new BigInteger(modulus, 16);
        // Modulus size in whole bytes. For example, a 1024-bit modulus gives 128. Nothing in this
        // class reads it.
        keySize = (module.bitLength() >> 3);

        BigInteger exponent = new BigInteger(pubExp, 16);
        
        publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(module, exponent));
    }
    
    public final byte[] encrypt(byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The cipher is initialised only once, so a later setPublicKey does not change the key
        // that encrypt uses.
        if(null == cipher){
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, new SecureRandom());
        }
        // With PKCS#1 padding, input longer than the modulus size minus 11 bytes throws
        // IllegalBlockSizeException.
        return cipher.doFinal(src);
    }
}
