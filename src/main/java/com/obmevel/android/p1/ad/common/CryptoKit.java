/*
 * Wraps AESUtils2 in a text-friendly format: encryption applies AES, then gzip, then Base64, and
 * decryption reverses those steps. Every method swallows exceptions and returns its input
 * unchanged on failure. A caller therefore cannot tell a failed decrypt from plain text passed
 * through. Lists are processed element by element into a new list, and a null list yields an empty
 * list.
 */
package com.obmevel.android.p1.ad.common;

import android.util.Base64;

import com.obmevel.android.p1.common.utils.GzipUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 加密助手
 */
public class CryptoKit {
    /**
     * 加密器
     */
    public static List<String> encrypt(List<String> lists, String pwd) {
        List<String> cryptedList = new ArrayList<>();
        if (null != lists) {
            for (String s : lists) {
                cryptedList.add(encrypt(s, pwd));
            }
        }
        return cryptedList;
    }

    /**
     * 解密器
     */
    public static List<String> decrypt(List<String> lists, String pwd) {
        List<String> cryptedList = new ArrayList<>();
        if (null != lists) {
            for (String s : lists) {
                cryptedList.add(decrypt(s, pwd));
            }
        }
        return cryptedList;
    }

    public static String decrypt(String data, String pwd) {
        try {
            // For null data, the call throws inside the try, so null is returned.
            return new String(decrypt(data.getBytes(StandardCharsets.UTF_8), pwd), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }

        return data;
    }

    public static String encrypt(String data, String pwd) {
        try {
            // Base64 output is ASCII, so reading it as UTF-8 loses nothing.
            return new String(encrypt(data.getBytes(StandardCharsets.UTF_8), pwd), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }

        return data;
    }

    public static byte[] decrypt(byte[] data, String pwd) {
        try {
            byte[] compressed = Base64.decode(data, Base64.DEFAULT);
            byte[] decompressed = GzipUtils.decompress(compressed);
            // The decrypted length equals the ciphertext length because the AES mode uses no
            // padding.
            return AESUtils2.decrypt(decompressed, 0, decompressed.length, pwd);
        } catch (Exception ignored) {
        }

        return data;
    }

    public static byte[] encrypt(byte[] data, String pwd) {
        try {
            byte[] cipher = AESUtils2.encrypt(data, 0, data.length, pwd);
            byte[] compressed = GzipUtils.compress(cipher);
            return Base64.encode(compressed, Base64.DEFAULT);
        } catch (Exception ignored) {
        }

        return data;
    }
}
