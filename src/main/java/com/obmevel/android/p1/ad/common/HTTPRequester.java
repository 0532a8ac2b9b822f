/*
 * Sends one encrypted POST to a set of hosts and reads back a JSON envelope. Callers set hosts,
 * path and an optional body, call execute(), then read the stored reply with getResponseBody,
 * getResponseDataOri or getResponseListData. createHelper configures HTTPHelper from the fields,
 * execute checks preconditions and posts, and parseResponseBody decodes and stores the reply. Each
 * instance keeps its request and last response in fields, so one object serves one request at a
 * time.
 */
package com.obmevel.android.p1.ad.common;

import android.content.Context;

import com.obmevel.android.p1.ad.model.DataResult;
import com.obmevel.android.p1.ad.model.ListDataResult;
import com.obmevel.android.p1.common.http.HTTPHelper;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * @brief HTTP 请求类
 */
public class HTTPRequester {

    public static final String KEY = "key.adx.api.YOUR_API_KEY";

    /**
     * TAG
     */
    public final String TAG;

    /**
     * Context
     */
    public final Context mContext;

    /**
     * Request host
     */
    public String[] mTargetHosts = null;

    /**
     * Request path
     */
    public String mRequestPath = null;

    /**
     * Request body
     */
    private String mRequestBody = null;

    /**
     * Response body
     */
    private String mResponseBody = null;

    /**
     * Constructor
     */
    public HTTPRequester(Context context, String tag) {
        mContext = context;
        TAG = tag;
    }

    /**
     * Create helper
     */
    private HTTPHelper createHelper() throws Exception {
        // Builds the helper from the current fields, so hosts, path and body must be set before
        // execute() runs. The body is encrypted with CryptoKit, which is why both headers declare
        // octet-stream rather than JSON. With a null body, no body is set and nothing is logged.
        HTTPHelper helper = HTTPHelper.get(mContext);
        helper.setLogEnabled(false);
        helper.setHosts(mTargetHosts);
        helper.setPath(mRequestPath);
        helper.putRequestHeader("Content-Type", "application/octet-stream");
        helper.putRequestHeader("Accept", "application/octet-stream");
        if (mRequestBody != null) {
            LOG.i(TAG, "request: hosts=" + ObjUtils.join(mTargetHosts) +
                    ", path=" + mRequestPath + ", body=" + mRequestBody);
            helper.setRequestBody(CryptoKit.encrypt(mRequestBody.getBytes(), "adx.api.YOUR_API_KEY"));
        }
        return helper;
    }

    /**
     * Parse response body
     */
    private void parseResponseBody(byte[] bytes) throws Exception {
        // The bytes are decoded as UTF-8 and stored before the emptiness check, so a reply that
        // decodes to an empty string still overwrites mResponseBody before the exception is
        // thrown.
        mResponseBody = new String(bytes, StandardCharsets.UTF_8);
        if (ObjUtils.empty(mResponseBody)) {
            throw new Exception("no response from server");
        }
        LOG.i(TAG, "response: hosts=" + ObjUtils.join(mTargetHosts)
                + ", path=" + mRequestPath + ", body=" + mResponseBody);
    }

    /**
     * 打印返回结果
     */
    private String printResponse(String response) {
        // Caps what goes into the log: a 5000-character reply is logged as "too large(5000)",
        // while a reply of 4096 characters or fewer is logged whole.
        if (response.length() > 4096) {
            return "too large(" + response.length() + ")";
        }
        return response;
    }

    /**
     * Execute request
     */
    public void execute() throws Exception {
        // Checks run in order: empty hosts, then network availability, then the POST. Either
        // failed check throws before any helper is built.
        if (ObjUtils.empty(mTargetHosts)) {
            throw new Exception("empty hosts");
        }
        if (!SystemUtils.isNetworkAvailable(mContext)) {
            throw new Exception("network unavailable");
        }
        HTTPHelper helper = createHelper();
        // The elapsed time covers only the post() call, not helper setup or response parsing.
        long ms = System.currentTimeMillis();
        HTTPHelper.Result result = helper.post();
        ms = System.currentTimeMillis() - ms;
        if (HTTPHelper.SUCCEED(result)) {
            String host = HTTPHelper.getTargetHost(result);
            byte[] bytes = HTTPHelper.getResponseBody(result);
            // A successful call with an empty body clears mResponseBody.
            if (!ObjUtils.empty(bytes)) {
                parseResponseBody(bytes);
                LOG.d(TAG, "[" + mRequestPath + "] http(POST JSON) done, "
                        + "host=" + host + ", ms=" + ms
                        + ", resp=" + printResponse(mResponseBody));
            } else {
                mResponseBody = null;
                LOG.d(TAG, "[" + mRequestPath + "] http(POST JSON) done, "
                        + "host=" + host + ", ms=" + ms + ", resp=none");
            }
        } else {
            // Any non-success result throws with the result's string form, leaving mResponseBody
            // as it was after an earlier call.
            throw new Exception("http(POST JSON) failed: " + result);
        }
    }

    /**
     * Get response body
     */
    public String getResponseBody() {
        return mResponseBody;
    }

    /**
     * Get response data json string
     */
    public String getResponseDataOri() throws Exception {
        // Parses the stored reply as a DataResult envelope. A code other than 0 throws with that
        // code and message; code 0 returns the data field.
        DataResult res = GSONUtils.fromJson(mResponseBody, DataResult.class);
        if (res.code != 0) {
            throw new Exception("remote server error(" + res.code + " " + res.msg + ")");
        }
        return res.data;
    }

    /**
     * Get response list data
     */
    public <T> List<T> getResponseListData(Type type) throws Exception {
        // type must describe a ListDataResult whose data elements are T. The envelope code is
        // checked the same way as in getResponseDataOri.
        ListDataResult res = GSONUtils.fromJson(mResponseBody, type);
        if (res.code != 0) {
            throw new Exception("remote server error(" + res.code + " " + res.msg + ")");
        }
        return res.data;
    }

    /**
     * Set request body (json string)
     */
    public void setRequestBody(String requestBody) {
        mRequestBody = requestBody;
    }

    /**
     * Set request path
     */
    public void setRequestPath(String requestPath) {
        mRequestPath = requestPath;
    }

    /**
     * Set target hosts
     */
    public void setTargetHosts(String[] targetHosts) {
        // Null or empty arrays are rejected here. execute() checks again because mTargetHosts is
        // public and can be assigned directly.
        if (ObjUtils.empty(targetHosts)) {
            throw new IllegalArgumentException("empty target hosts");
        }
        mTargetHosts = targetHosts;
    }
}
