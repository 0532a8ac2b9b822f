/*
 * A single shared OkHttp client serves every call. post rewrites the URL through LocalHosts.url,
 * copies the optional headers and runs the call synchronously on the calling thread.
 */
package app.track.util;

import com.game.fastfun.http.LocalHosts;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** JSON POST for the trackers; answers the response text, throws on a network error or an error status. */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static String post(String url, Map<String, String> headers, String body) throws IOException {
        Request.Builder request = new Request.Builder().url(LocalHosts.url(url)).post(RequestBody.create(body, JSON));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces an earlier value of the same name rather than adding a second
                // one.
                request.header(header.getKey(), header.getValue());
            }
        }
        // execute blocks, so callers need a background thread. try-with-resources releases the
        // response even when the status check throws.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
