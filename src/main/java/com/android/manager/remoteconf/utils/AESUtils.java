/*
 * Symmetric AES helpers. Every overload funnels into createCipher, which turns the key string into
 * an MD5-derived key used with a fixed IV in CFB mode. The salted overloads simply append the salt
 * to the key first.
 */
package com.android.manager.remoteconf.utils;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * CFB with no padding makes the ciphertext exactly as long as the plaintext: 5 bytes in gives
     * 5 bytes out.
     */
    private static final String MODE = "AES/CFB/NoPadding";
    private static final byte[] IV = new byte[]{'0', '1', '0', '2', '0', '3', '0', '4', '0', '5', '0', '6', '0', '7', '0', '8'};

    /**
     * The key string is key + salt, so decryption must produce the same concatenation. For
     * example, key "ab" with salt "cd" and key "a" with salt "bcd" both give "abcd".
     */
    public static byte[] decrypt(byte[] src, int offset, int length, String key, String salt) throws Exception {
        return decrypt(src, offset, length, key + salt);
    }

    public static String decryptAsString(byte[] src, int offset, int length, String key, String salt) throws Exception {
        return new String(decrypt(src, offset, length, key + salt), "UTF-8");
    }

    public static byte[] encrypt(String s, String key, String salt) throws Exception {
        byte[] val = s.getBytes("UTF-8");
        return encrypt(val, 0, val.length, key, salt);
    }

    public static byte[] decrypt(byte[] src, int offset, int length, String key) throws Exception {
        Cipher cCipher = createCipher(Cipher.DECRYPT_MODE, key);
        return cCipher.doFinal(src, offset, length);
    }

    public static String decryptAsString(byte[] src, int offset, int length, String key) throws Exception {
        return new String(decrypt(src, offset, length, key), "UTF-8");
    }

    public static byte[] encrypt(byte[] src, int offset, int length, String key, String salt) throws Exception {
        return encrypt(src, offset, length, key + salt);
    }

    public static byte[] encrypt(String s, String key) throws Exception {
        byte[] val = s.getBytes("UTF-8");
        return encrypt(val, 0, val.length, key);
    }

    public static byte[] encrypt(byte[] src, int offset, int length, String key) throws Exception {
        Cipher cCipher = createCipher(Cipher.ENCRYPT_MODE, key);
        return cCipher.doFinal(src, offset, length);
    }

    /**
     * MD5 yields 16 bytes from a key of any length, giving an AES-128 key. A new Cipher is built
     * on every call, with the same IV array each time.
     */
    private static Cipher createCipher(int opmode, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        // key
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] malData = md.digest(keyBytes);
        IvParameterSpec ivSpec = new IvParameterSpec(IV);
        SecretKeySpec skeySpec = new SecretKeySpec(malData, "AES");
        Cipher cCipher = Cipher.getInstance(MODE);
        cCipher.init(opmode, skeySpec, ivSpec);
        return cCipher;
    }

    /**
     * Returns 32 hex characters: a random UUID with its four hyphens removed.
     */
    public static String genSalt() {
        return UUID.randomUUID().toString().replaceAll("-", "");

    }
}
