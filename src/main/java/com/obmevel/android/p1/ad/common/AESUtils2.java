/*
 * Encrypts and decrypts with AES in CFB mode without padding, so the output is as long as the
 * input. Each key string is hashed with MD5 into a 16-byte AES key and used with one fixed IV. The
 * salt overloads concatenate salt and key before hashing. Strings are converted with UTF-8 in both
 * directions.
 */
package com.obmevel.android.p1.ad.common;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具（128位Key）
 */
public class AESUtils2 {

    private final static String MODE = "AES/CFB/NoPadding";
    /**
     * Every call uses this same IV, and decryption needs the one used for encryption. Changing it
     * would make existing ciphertext unreadable.
     */
    private final static byte[] IV = {'0', '1', '0', '2', '0', '3', '0', '4', '0', '5', '0', '6', '0', '7', '0', '8'};

    /**
     * Salt and key become a single string, so "ab" + "c" and "a" + "bc" produce the same AES key.
     */
    public static byte[] decrypt(byte[] data, int offset, int length, String salt, String key) throws Exception {

        return decrypt(data, offset, length, salt + key);
    }

    public static String decryptAsString(byte[] data, int offset, int length, String salt, String key) throws Exception {
        return new String(decrypt(data, offset, length, salt + key), "UTF-8");
    }

    public static byte[] encrypt(String data, String salt, String key) throws Exception {
        byte[] dataByte = data.getBytes("UTF-8");
        return encrypt(dataByte, 0, dataByte.length, salt, key);
    }

    /**
     * offset and length select a slice of data. doFinal returns a new array of exactly length
     * bytes, because no padding is removed.
     */
    public static byte[] decrypt(byte[] data, int offset, int length, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data, offset, length);
    }

    public static String decryptAsString(byte[] data, int offset, int length, String key) throws Exception {
        return new String(decrypt(data, offset, length, key), "UTF-8");
    }


    public static byte[] encrypt(byte[] data, int offset, int length, String salt, String key) throws Exception {
        return encrypt(data, offset, length, salt + key);
    }

    public static byte[] encrypt(String data, String key) throws Exception {
        byte[] dataByte = data.getBytes("UTF-8");
        return encrypt(dataByte, 0, dataByte.length, key);
    }


    public static byte[] encrypt(byte[] data, int offset, int length, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data, offset, length);
    }

    private static Cipher createCipher(int cipherMode, String key) throws Exception {
        // The AES key is the MD5 digest of the key string
        byte[] ekey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        IvParameterSpec zeroIv = new IvParameterSpec(IV);
        SecretKeySpec secretKeySpec = new SecretKeySpec(ekey, "AES");
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(cipherMode, secretKeySpec, zeroIv);
        return cipher;
    }

    /**
     * 产生随机盐
     */
    public static String genSalt() {
        // Produces the 32 hex digits of a random UUID with the hyphens removed.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

}
