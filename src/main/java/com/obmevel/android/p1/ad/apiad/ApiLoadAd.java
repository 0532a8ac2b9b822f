/*
 * Fetches ads over HTTPS with OkHttp and turns the JSON reply into an ApiResponse passed to an
 * ApiNativeAdLoadListener. makeRequest builds a GET whose query comes from
 * ParamUtils.getTreeMapData and whose URL passes through LocalHosts.url. loadAd sends that
 * request, parses the body with Gson into a generic map, and copies fields into ApiResponse, Data,
 * AdItem, User and AdEvents. Each request builds a new OkHttpClient with a header interceptor,
 * 20-second timeouts and an SSL context initialised with the platform trust manager. Results
 * arrive on an OkHttp callback thread, not on the main thread.
 */
package com.obmevel.android.p1.ad.apiad;

import android.text.TextUtils;

import com.game.fastfun.http.LocalHosts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevel.android.p1.ad.apiad.model.ApiResponse;
import com.obmevel.android.p1.common.log.LOG;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiLoadAd {

    private static final String TAG = "ApiLoadAd";
    /**
     * Seconds, applied to the connect, read and write timeouts alike.
     */
    private static final long TIMEOUT = 20;
    private final static String mUrl = "";
    private static final Gson gson = new Gson();
    private static final Type API_RESPONSE_TYPE = new TypeToken<ApiResponse>() {}.getType();
    /**
     * Type token used to deserialize each ad item map after it has been re-encoded as JSON.
     */
    private static final Type AD_ITEM_TYPE = new TypeToken<ApiResponse.AdItem>() {}.getType();

    private HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> LOG.i(TAG, message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    /**
     * Adds the default request headers.
     */
    private Interceptor getInterceptor() {
        // addHeader appends rather than replaces, so a request that already carries one of these
        // headers ends up with two values for it.
        return chain -> {
            Request request = chain.request().newBuilder()
                    .addHeader("User-Agent", "android")
                    .addHeader("Connection", "keep-alive")
                    .build();
            return chain.proceed(request);
        };
    }

    private OkHttpClient getOkhttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The trust manager is fetched right after the context because getX509TrustManager also
        // initialises sslContext, and getSocketFactory below needs an initialised context.
        final SSLContext sslContext = getSSLContext();
        X509TrustManager x509TrustManager = getX509TrustManager(sslContext);
        return builder.addInterceptor(getInterceptor())
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager)
                .build();
    }

    private SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
        }
        return sslContext;
    }

    // Uses the platform's default trust store to verify server certificates.
    private X509TrustManager getX509TrustManager(SSLContext sslContext) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            // The first X509TrustManager found is used both to initialise the context and as
            // OkHttp's trust manager, so the two agree.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            sslContext.init(null, new X509TrustManager[]{x509TrustManager}, new SecureRandom());
            return x509TrustManager;
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            // Setup failures surface as RuntimeException from getOkhttpClient, and so from doGet,
            // loadAd and every other call that builds a client.
            throw new RuntimeException(e);
        }
    }

    /**
     * Construct a URL with the given parameters.
     */
    public String buildUrlWithParams(String url, Map<String, String> params) {
        // HttpUrl.parse returns null for a URL it cannot parse, so a malformed url throws
        // NullPointerException here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes each key and value, and entries are added in
                // the map's iteration order. With a TreeMap the keys come out sorted: {b=2, a=1}
                // becomes ?a=1&b=2.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return urlBuilder.build().toString();
    }

    public void doGet(String url) {
        // A null or empty url is logged and nothing is sent.
        if (TextUtils.isEmpty(url)) {
            LOG.d(TAG, "Request failed: url null");
            return;
        }
        Request request = new Request.Builder()
                .url(LocalHosts.url(url))
                .get()
                .build();

        // enqueue runs the request on OkHttp's dispatcher thread; doGet only logs the outcome and
        // returns nothing to its caller.
        getOkhttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LOG.d(TAG, "doGet Request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it.
                    String result = response.body().string();
                    LOG.d(TAG, "doGet Response: " + result);
                } else {
                    LOG.d(TAG, "doGet Request failed with code: " + response.code());
                    response.close();
                }
            }
        });
    }

    public void loadAd(ApiNativeAdLoadListener listener) {
        getOkhttpClient().newCall(makeRequest()).enqueue(new okhttp3.Callback()  {
            @Override
            public void onFailure(Call call, IOException e) {
                //handle failure
                LOG.d(TAG, "ex ===" + e.getLocalizedMessage());
                // Network failures map to code 4000; mapping failures below use 4001.
                listener.onError(4000, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here, so an error body is parsed the same way as
                // a successful one.
                String responseBody = response.body().string();

                try {



                    @SuppressWarnings("unchecked")
                    Map<String, Object> root = gson.fromJson(responseBody, Map.class);

                    // 构造主对象
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.setMessage((String) root.get("message"));
                    apiResponse.setCode(((Number) root.get("code")).intValue());
                    apiResponse.setMsg((String) root.get("msg"));

                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) root.get("data");
                    // When the data object is missing, ApiResponse is left without data, but
                    // onAdLoaded is still called.
                    if (dataMap != null) {
                        ApiResponse.Data dataObj = new ApiResponse.Data();

                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> adItemsList = (List<Map<String, Object>>) dataMap.get("adItems");
                        if (adItemsList != null) {
                            List<ApiResponse.AdItem> adItems = new ArrayList<>();
                            for (Map<String, Object> itemMap : adItemsList) {
                                // Each item is re-serialised and parsed with AD_ITEM_TYPE so that
                                // Gson fills whatever AdItem fields its own mapping matches. The
                                // snake_case keys are then copied by the explicit setters below.
                                String itemJson = gson.toJson(itemMap);
                                ApiResponse.AdItem adItem = gson.fromJson(itemJson, AD_ITEM_TYPE);

                                // These setters overwrite whatever Gson set for the same fields.
                                // An absent key sets the field to null, and a value that is not a
                                // string throws ClassCastException, which is reported as 4001.
                                adItem.setCoverUrl((String)    itemMap.get("cover_url"));
                                adItem.setSourceType((String)  itemMap.get("source_type"));
                                adItem.setAdType((String)      itemMap.get("ad_type"));
                                adItem.setNewsId((String)      itemMap.get("news_id"));
                                adItem.setNewsTitle((String)   itemMap.get("news_title"));
                                adItem.setPublishedTime((String) itemMap.get("published_time"));
                                adItem.setCoverUrl((String)     itemMap.get("cover_url"));
                                adItem.setH5Url((String)        itemMap.get("h5_url"));
                                adItem.setAuthorName((String)   itemMap.get("author_name"));
                                adItem.setName((String)         itemMap.get("name"));
                                adItem.setOpenType((String)         itemMap.get("openType"));

                                adItems.add(adItem);
                            }
                            dataObj.setAdItems(adItems);
                        }

                        @SuppressWarnings("unchecked")
                        Map<String, Object> userMap = (Map<String, Object>) dataMap.get("user");
                        if (userMap != null) {
                            ApiResponse.User user = new ApiResponse.User();
                            user.setSession((String) userMap.get("session"));
                            dataObj.setUser(user);
                        }

                        @SuppressWarnings("unchecked")
                        Map<String, Object> adEventsMap = (Map<String, Object>) dataMap.get("adEvents");
                        if (adEventsMap != null) {
                            ApiResponse.AdEvents adEvents = new ApiResponse.AdEvents();
                            // available and visible are cast to String, so a number or boolean in
                            // either field fails the whole parse with 4001.
                            adEvents.setAvailable((String) adEventsMap.get("available"));
                            adEvents.setVisible((String) adEventsMap.get("visible"));
                            dataObj.setAdEvents(adEvents);
                        }

                        apiResponse.setData(dataObj);
                    }
                    LOG.d(TAG, "widgetResp=" + apiResponse.getMessage());
                    // The listener runs on the OkHttp callback thread, so any UI work in it must
                    // be posted to the main thread.
                    listener.onAdLoaded(apiResponse);
                } catch (Exception e) {
                    LOG.e(TAG, "parse error: " + e.getMessage());
                    listener.onError(4001, "Parse error: " + e.getMessage());
                }
            }

        });
    }

    public Request makeRequest() {
        // The query parameters come from ParamUtils.getTreeMapData, and the finished URL passes
        // through LocalHosts.url before it is used.
        String url = LocalHosts.url(buildUrlWithParams("https://portal.adservice.example/discover/api/ad/v1", ParamUtils.getTreeMapData()));
        return  new Request.Builder().addHeader("content-type", "application/json").url(url).get().build();
    }

}
