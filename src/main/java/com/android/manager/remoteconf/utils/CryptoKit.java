/*
 * Text codec layered on AESUtils. encrypt runs AES with the salt argument as the key, then
 * GzipUtils.compress, then Base64. decrypt runs Base64 decode, GzipUtils.decompress and AES
 * decryption in that reversed order. Each failure returns the input unchanged instead of throwing.
 */
package com.android.manager.remoteconf.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CryptoKit {

    /**
     * A null list gives an empty list. Each element is handled on its own, so elements that fail
     * to decode pass through as they were.
     */
    public static List<String> decrypt(List<String> src, String salt) {
        List<String> result = new ArrayList<>();
        if (src == null) {
            return result;
        }
        for (String str : src) {
            result.add(CryptoKit.decrypt(str, salt));
        }
        return result;
    }

    public static List<String> encrypt(List<String> src, String salt) {
        List<String> result = new ArrayList<>();
        if (src == null) {
            return result;
        }
        for (String str : src) {
            result.add(CryptoKit.encrypt(str, salt));
        }
        return result;
    }


    /**
     * The bytes handed down are the UTF-8 bytes of the Base64 text. Because of the byte-level
     * fallback, a failed decode returns the original text.
     */
    public static String decrypt(String src, String salt) {
        try {
            return new String(decrypt(src.getBytes(StandardCharsets.UTF_8), salt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return src;
        }
    }


    public static String encrypt(String src, String salt) {
        try {
            return new String(encrypt(src.getBytes(StandardCharsets.UTF_8), salt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return src;
        }
    }

    public static byte[] decrypt(byte[] src, String salt) {
        try {
            byte[] ungzip = Base64.decode(src, Base64.DEFAULT);
            byte[] dec = GzipUtils.decompress(ungzip);
            return AESUtils.decrypt(dec, 0, dec.length, salt);
        } catch (Exception e) {
            return src;
        }
    }


    /**
     * Base64.DEFAULT inserts line breaks into long output, and decrypt's DEFAULT decode accepts
     * them.
     */
    public static byte[] encrypt(byte[] src, String salt) {
        try {
            byte[] enc = AESUtils.encrypt(src, 0, src.length, salt);
            return Base64.encode(GzipUtils.compress(enc), Base64.DEFAULT);
        } catch (Exception e) {
            return src;
        }
    }

}
