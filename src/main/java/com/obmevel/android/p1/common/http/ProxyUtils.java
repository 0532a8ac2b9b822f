package com.obmevel.android.p1.common.http;

import android.content.Context;

/**
 * The proxy HTTPHelper retries through after a direct connect failure: the system's HTTP proxy,
 * if one is set.
 */
public class ProxyUtils {

    public static class ProxyNode {
        public final String mHost;
        public final int mPort;

        public ProxyNode(String host, int port) {
            mHost = host;
            mPort = port;
        }

        @Override
        public String toString() {
            return mHost + ":" + mPort;
        }
    }

    public static ProxyNode getNode(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            return new ProxyNode(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
