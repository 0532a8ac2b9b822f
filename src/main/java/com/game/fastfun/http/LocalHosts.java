package com.game.fastfun.http;

/**
 * The one setting that points the placeholder hosts of the code's URLs ({@code https://<name>.example/...})
 * at this machine's stand-ins (stubs/server.py). Off unless the system property {@code fastfun.hosts} is set,
 * for example to {@code 127.0.0.1:8765}; then {@code https://service.example/a} becomes
 * {@code http://127.0.0.1:8765/service.example/a}. The URLs in the code stay as they are.
 */
public final class LocalHosts {
    private LocalHosts() {
    }

    public static String url(String url) {
        String target = System.getProperty("fastfun.hosts");
        if (url == null || target == null || target.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://([^/]*\\.example)(?=/|$)", "http://" + target + "/$1");
    }
}
