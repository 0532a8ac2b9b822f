/*
 * Performs synchronous HTTP GET and POST requests and resumable range downloads over
 * HttpURLConnection, and reports each outcome as an Error code, wrapped in a Result for GET and
 * POST. A caller configures an instance through the synchronized setters (hosts, path, query
 * parameters, headers, body, block listener), then calls get, post or download. Each call creates
 * a RequestContext that carries the request ID and collects the URLs, remote address and body
 * along the way. Requests pass through doHttpRequestForHosts or doHttpRequestForUrl to
 * sendRequestAndGetResponse, which builds headers, follows redirects in sendRequest, reads the
 * body and releases the connection through closeResource. When an attempt fails with a connect
 * error or timeout and ProxyUtils yields a node, the same request is sent once more through that
 * HTTP proxy, and downloads stream the body to an OnBlockListener instead of buffering it.
 */
package com.obmevel.android.p1.common.http;

import com.game.fastfun.http.LocalHosts;
import android.content.Context;
import android.net.Uri;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;
import com.obmevel.android.p1.common.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP客户端, 可进行以下网络操作: <br/>
 * 1. HTTP POST <br/>
 * 2. HTTP GET	<br/>
 * 3. 文件下载(断点续传)
 */
public class HTTPHelper {

	private static final String TAG = "HTTPHelper";

	/**
	 * Header names used when building requests and reading responses; Content-Range is parsed by
	 * parseResponseBrokenRange and Range is set by buildBrokenRequestHeaders.
	 */
	private static final String HEADER_CONTENT_RANGE = "Content-Range";
	private static final String HEADER_CONTENT_LENGTH = "Content-Length";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_CHARSET = "Charset";
	private static final String HEADER_RANGE = "Range";
	private static final String HEADER_USER_AGENT = "User-Agent";
	
	/**
	 * Content type and charset sent on every POST by buildRequestHeaders; UTF-8 is also used to
	 * render response bodies as log text.
	 */
	private static final String CONTENT_TYPE_BINARY = "binary/octet-stream";
	private static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * Compared case-insensitively in sendRequest and buildRequestHeaders; only POST opens an
	 * output stream and gets body headers.
	 */
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	/**
	 * Query keys added to every host-based URL by buildRequestUrl: t carries the current time in
	 * milliseconds and uuid carries the request ID, so a caller's own values under these keys are
	 * overwritten.
	 */
	private static final String P_REQUEST_TIME = "t";
	private static final String P_REQUEST_UUID = "uuid";

	/**
	 * Process-wide source of RequestContext IDs; AtomicLong keeps IDs distinct across threads,
	 * starting at 1.
	 */
	private static AtomicLong gCounter = new AtomicLong(1);

	/**
	 * HTTP客户端返回结果
	 */
	public static class Result {
		/**
		 * Snapshot of a RequestContext when a GET or POST finishes; the body stays null unless a
		 * 2xx response was read.
		 */
		private final byte[] mResponseBody;
		private final String mRealRequestUrl;
		private final String mRemoteAddr;
		private final String ID;
		private final Error mError;

		/**
		 * Copies the context's field references at construction, so reassigning context fields
		 * afterwards does not change this Result.
		 */
		private Result(Error error, RequestContext context) {
			// 请求的ID(可以通过ID(Result)获取)
			ID = RequestContext.getId(context);
			// 请求错误
			mError = error;
			// 真实的请求路径
			mRealRequestUrl = RequestContext.getRealRequestUrl(context);
			// HTTP响应
			mResponseBody = RequestContext.getResponseBody(context);
			// 目标主机的IP/端口
			mRemoteAddr = RequestContext.getRemoteAddr(context);
		}

		private Result(String id, Error error, String urlString, byte[] responseBody, String remoteAddr) {
			ID = id;
			mError = error != null ? error : new Error();
			mRealRequestUrl = urlString;
			mResponseBody = responseBody;
			mRemoteAddr = remoteAddr;
		}

		@Override
		public String toString() {
			return "Result(id=" + ID + ", url=" + mRealRequestUrl + ", remote=" + mRemoteAddr + ", error=" + mError + ")";
		}
	}

	/**
	 * Outcome code plus message. Codes below 1000 come from the table below, while an HTTP failure
	 * status is stored as status + EHTTPSTATUSOFFSET, so 404 becomes 1404 and 503 becomes 1503.
	 */
	public static class Error {
		/** 0, OK */
		public static final int OK = 0; 
		/** 100 未定义的错误 */
		public static final int EUNKNOWN = 100; 
		/** 101, 网络异常 */
		public static final int EEXCEPTION = 101; 
		/** 103, 请求URL或其他参数不合法 */
		public static final int EILLEGALPARAMETER = 103;
		/** 104, 接收错误: 接收的数据量与"Content-Range"指定的长度不一致 */
		public static final int EDATARECEIVED = 104;

		/** 106, I/O异常 */
		public static final int EIOEXCEPTION = 106;
		/** 107, 未知host */
		public static final int EUNKNOWNHOST = 107;
		/** 108， 连接重置 */
		public static final int ECONNRESET = 108;
		/** 109, 连接被拒绝或无法连接 */
		public static final int ECONNECT = 109;
		/** 110, 读取超时或连接超时 */
		public static final int ETIMEOUT = 110;
		/** 116, 回调客户端错误 */
		public static final int ECLIENTCALLBACK = 116;

		/** 1000 + status code, HTTP状态码为(错误码 - EHTTPSTATUSOFFSET) */
		public static final int EHTTPSTATUSOFFSET = 1000;

		/**
		 * Code-to-message table filled once in the static block and read by has and valueOf.
		 */
		private static Map<Integer, String> mTables = new ConcurrentHashMap<Integer, String>();
		private final String mMessage;
		private final int mCode;

		static {
			mTables.put(OK, "OK");
			mTables.put(EUNKNOWN, "unknown error");
			mTables.put(EEXCEPTION, "exception");
			mTables.put(EILLEGALPARAMETER, "illegel parameter");
			mTables.put(EDATARECEIVED, "http receiving error");
			mTables.put(EIOEXCEPTION, "I/O exception");
			mTables.put(EUNKNOWNHOST, "unknown host");
			mTables.put(ECONNRESET, "I/O exception, econnreset");
			mTables.put(ECONNECT, "connection error");
			mTables.put(ETIMEOUT, "socket timeout");
			mTables.put(ECLIENTCALLBACK, "client callback error");
		}

		public static boolean has(int code) {
			return mTables.containsKey(code);
		}

		/**
		 * An unlisted code such as 1404 yields just its decimal text, "1404".
		 */
		public static String valueOf(int code) {
			if(mTables.containsKey(code)) {
				return mTables.get(code);
			}
			return "" + code;
		}

		/**
		 * Defaults to EUNKNOWN, so a bare Error counts as failed.
		 */
		public Error() {
			this(EUNKNOWN);
		}

		public Error(int code) {
			this(code, valueOf(code));
		}

		public Error(int code, String msg) {
			mCode = code;
			mMessage = msg;
		}

		/**
		 * Overload taking an int, not an Object.equals override; it compares only the code and is
		 * how the request paths test for OK, ECONNECT and ETIMEOUT.
		 */
		public boolean equals(int code) {
			return this.mCode == code;
		}

		/**
		 * Every code other than OK is a failure, including the whole EHTTPSTATUSOFFSET range.
		 */
		public boolean failed() {
			return this.mCode != OK;
		}

		public int getCode() {
			return mCode;
		}

		public String getMessage() {
			return mMessage;
		}

		@Override
		public String toString() {
			return "Error(code=" + mCode + ", msg=" + mMessage + ")";
		}

	}

	/**
	 * 文件下载时接收数据块的回调接口
	 */
	public static interface OnBlockListener {
		/**
		 * 接收到一个新的数据分片
		 * @param params
		 * @param length
		 */
		public boolean onBlock(byte[] params, long length);

		/**
		 * 开始接收数据
		 * @param url 
		 * @param startRange
		 * @param rangeLength
		 * @param totalLength
		 */
		public boolean onStart(String url, long startRange, long rangeLength, long totalLength);
	}

	/**
	 * 允许所有证书的证书管理器
	 *
	 */
	public static class TrustAllManager implements X509TrustManager{
		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1){
		}
		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1){
		}
		@Override
		public X509Certificate[] getAcceptedIssuers(){
			return null;
		}
	}
	
	/**
	 * 允许所有域名
	 *
	 */
	public static class AllowAllHostnameVerifier implements HostnameVerifier{
		@Override
		public boolean verify(String hostname, SSLSession session){
			return true;
		}
	}

	/**
	 * Holds the connection, streams and status line of one request as sendRequest leaves it; the
	 * static setters return the value they store, and closeResource closes and clears the streams
	 * and connection.
	 */
	public static class HttpExchange {
		public InputStream inputStream = null;
		public OutputStream outputStream = null;
		public HttpURLConnection connection = null;
		/**
		 * Stays -1 until a response code has been read.
		 */
		public int statusCode = -1;
		public String statusMessage = null;

		public static int getStatusCode(HttpExchange inst) {
			return inst.statusCode;
		}

		public static int setStatusCode(HttpExchange inst, int statusCode) {
			inst.statusCode = statusCode;
			return statusCode;
		}

		public static HttpURLConnection getConnection(HttpExchange inst) {
			return inst.connection;
		}

		public static HttpURLConnection setConnection(HttpExchange inst, HttpURLConnection connection) {
			inst.connection = connection;
			return connection;
		}

		public static String getStatusMessage(HttpExchange inst) {
			return inst.statusMessage;
		}

		public static String setStatusMessage(HttpExchange inst, String statusMessage) {
			inst.statusMessage = statusMessage;
			return statusMessage;
		}

		public static InputStream getInputStream(HttpExchange inst) {
			return inst.inputStream;
		}

		public static InputStream setInputStream(HttpExchange inst, InputStream inputStream) {
			inst.inputStream = inputStream;
			return inputStream;
		}

		public static OutputStream getOutputStream(HttpExchange inst) {
			return inst.outputStream;
		}

		public static OutputStream setOutputStream(HttpExchange inst, OutputStream outputStream) {
			inst.outputStream = outputStream;
			return outputStream;
		}
	}

	/**
	 * Per-call state shared by the request methods: requestUrl is the URL built or given for the
	 * current attempt, realRequestUrl the URL reached after redirects, and remoteAddr the host or
	 * authority being used.
	 */
	public static class RequestContext {
		public String requestUrl = null; 	// 请求的URL
		public String realRequestUrl = null;// 实际请求的URL
		public byte[] responseBody = null;	// 接收到的内容
		public String remoteAddr = null; 	// 目标主机名及IP
		/**
		 * Assigned once from gCounter when the context is created; it tags every log line and, for
		 * host-based requests, is sent as the uuid query parameter.
		 */
		public String id = "" + gCounter.getAndIncrement();	// 请求ID

		public static String getRemoteAddr(RequestContext inst) {
			return inst.remoteAddr;
		}

		public static String setRemoteAddr(RequestContext inst, String remoteAddr) {
			inst.remoteAddr = remoteAddr;
			return remoteAddr;
		}

		public static String getRequestUrl(RequestContext inst) {
			return inst.requestUrl;
		}

		public static String setRequestUrl(RequestContext inst, String requestUrl) {
			inst.requestUrl = requestUrl;
			return requestUrl;
		}

		public static byte[] getResponseBody(RequestContext inst) {
			return inst.responseBody;
		}

		public static byte[] setResponseBody(RequestContext inst, byte[] responseBody) {
			inst.responseBody = responseBody;
			return responseBody;
		}

		public static String getRealRequestUrl(RequestContext inst) {
			return inst.realRequestUrl;
		}

		public static String setRealRequestUrl(RequestContext inst, String realRequestUrl) {
			inst.realRequestUrl = realRequestUrl;
			return realRequestUrl;
		}

		public static String getId(RequestContext inst) {
			return inst.id;
		}

		@Override
		public String toString() {
			return "HttpContext(" + id + ")";
		}
	}

	/**
	 * Byte span of a download response as parsed by parseResponseBrokenRange; rangeLength and
	 * totalLength are -1 when the server sent neither Content-Range nor Content-Length.
	 */
	public static class ByteRange {
		public long rangeStart;		// 请求的起始位置
		public long rangeLength;	// 在请求范围下返回的数据长度
		public long totalLength;	// 文件的总长度

		public ByteRange(long rangeStart, long rangeLength, long totalLength) {
			this.rangeStart = rangeStart;
			this.rangeLength = rangeLength;
			this.totalLength = totalLength;
		}
	}

	/**
	 * Passed to ProxyUtils.getNode when a proxy retry is considered.
	 */
	private final Context mContext;

	/**
	 * Connect and read timeout in milliseconds applied to each connection in sendRequest; 30
	 * seconds unless setTimeout changes it.
	 */
	private int mTimeout = 30 * 1000;			// 延时
	private boolean mLogEnabled = false;		// 是否需要打印日志

	private String[] mHosts = null;				// 服务器IP列表
	private String mPath = null;				// POST/GET路径

	/**
	 * Insertion-ordered so parameters appear in the URL in the order they were put; each request
	 * works on a copy, so t and uuid are never stored here.
	 */
	private Map<String, String> mQueryParameters = new LinkedHashMap<String, String>();
	/**
	 * Merged last into every request's headers, so a value here replaces POST defaults such as
	 * Content-Type or Content-Length.
	 */
	private Map<String, String> mRequestHeaders = new HashMap<String, String>();

	/**
	 * Sent only by post(); a null or empty body writes nothing and is announced with
	 * Content-Length 0.
	 */
	private byte[] mRequestBody = null;			// POST请求体
	private OnBlockListener mOnBlockListener = null;

	/**
	 * 创建HTTP客户端实例
	 * @return
	 */
	public static HTTPHelper get(final Context context) {
		// A User-Agent from SystemUtils is stored here, so a later setUserAgent or
		// putRequestHeader under that key replaces it.
		HTTPHelper httpHelper = new HTTPHelper(context);
		httpHelper.setUserAgent(SystemUtils.getUserAgent(context));
		return httpHelper;
	}

	private HTTPHelper(Context context) {
		mContext = context;
	}

	/**
	 * 设置POST/GET请求的URL路径
	 * @param path
	 */
	public synchronized void setPath(String path) { 
		mPath = path;
	}

	/**
	 * 设置请求的主机列表
	 * @param hosts 主机名及端口(可以是多个IP组),如: xxx.xxx.xxx.xxx:80
	 */
	public synchronized void setHosts(String[] hosts) {
		mHosts = hosts;
	}

	/**
	 * 设置需要POST的数据包内容
	 * @param body 数据包
	 */
	public synchronized void setRequestBody(byte[] body) {
		mRequestBody = body;
	}

	/**
	 * 设置文件下载时，接收数据块的回调接口
	 * @param l
	 */
	public synchronized void setBlockListener(OnBlockListener l) {
		// Used only by download; it must be set first, because with a null listener the call fails
		// inside downloadBreakpoint and returns EEXCEPTION.
		mOnBlockListener = l;
	}

	/**
	 * 设置用户代理(User Agent)
	 * @param ua
	 */
	public synchronized void setUserAgent(String ua) {
		// An empty agent is ignored rather than clearing the header.
		if (!ObjUtils.empty(ua)) {
			mRequestHeaders.put(HEADER_USER_AGENT, ua);
		}
	}

	/**
	 * 设置HTTP连接延时
	 * @param timeoutMs 延时(毫秒)
	 */
	public void setTimeout(int timeoutMs) {
		// Zero or negative values are ignored and the previous timeout is kept.
		if (timeoutMs > 0) {
			mTimeout = timeoutMs;
		}
	}

	/**
	 * 添加附加属性信息, 在最终形成URL时, parameters以K/V格式附加到URL后
	 * @param key parameters中的K
	 * @param value parameters中的V
	 */
	public synchronized void putQueryParameter(String key, String value) {
		// Empty keys or values are skipped; putting an existing key keeps its original position in
		// the LinkedHashMap but takes the new value.
		if (!ObjUtils.empty(key) && !ObjUtils.empty(value)) {
			mQueryParameters.put(key, value);
		}
	}

	/**
	 * 在最终形成URL时, parameters以K/V格式附加到URL后
	 * @param parameters
	 */
	public synchronized void putQueryParameters(Map<String, String> parameters) {
		// Unlike putQueryParameter, entries are copied without filtering out empty keys or values.
		mQueryParameters.putAll(parameters);
	}
	
	/**
	 * 设置HTTP请求头
	 * @param key HTTP头字段
	 * @param value HTTP头字段值
	 */
	public synchronized void putRequestHeader(String key, String value) { 
		if (!ObjUtils.empty(key) && !ObjUtils.empty(value)) {
			mRequestHeaders.put(key, value);
		}
	}

	/**
	 * 设置是否需要打印LOG
	 * @param enabled
	 */
	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	/**
	 * 同步文件下载功能（断点下载）
	 * @param url 要下载的URL地址 
	 * @param offset 上次下载的偏移位
	 * @return 下载成功或者失败, 请参考Error
	 */
	public synchronized Error download(String url, long offset) {
		// Holds the instance lock for the whole transfer, so the synchronized setters on this
		// instance wait until it ends; any Throwable that escapes becomes EEXCEPTION with the
		// throwable's text as message.
		RequestContext context = new RequestContext();
		logInfo("[NO:" + RequestContext.getId(context) + "] download: url: " + url + ", offset=" + offset);
		Error error;
		try {
			error = downloadForProxy(context, url, offset, mOnBlockListener);
		} catch (Throwable e) {
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] download failed", e);
			error = new Error(Error.EEXCEPTION, "" + e);
		}
		return error != null ? error : new Error(Error.EUNKNOWN);
	}

	/**
	 * 同步HTTP GET请求
	 * @param url 请求的URL地址
	 * @return 请求结果
	 */
	public Result get(String url) {
		// Uses the URL exactly as given: no host list, path, query parameters, t or uuid are
		// added, unlike get() and post(); the configured headers are still sent.
		RequestContext context = new RequestContext();
		logInfo("[NO:" + RequestContext.getId(context) + "] http(GET) url: " + url);
		Error error;
		try {
			error = doHttpRequestForUrl(context, url, METHOD_GET, null);
		} catch (Throwable e) {
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] http(GET) failed", e);
			error = new Error(Error.EEXCEPTION, "" + e);
		}
		return new Result(error != null ? error : new Error(Error.EUNKNOWN), context);
	}

	/**
	 * 同步HTTP GET请求(使用设置的主机列表及路径)
	 * @return 请求结果
	 */
	public Result get() {
		// Builds the URL from mHosts, mPath and mQueryParameters; an empty host list yields
		// EILLEGALPARAMETER without any network call.
		RequestContext context = new RequestContext();
		logInfo("[NO:" + RequestContext.getId(context) + "] http(GET) hosts: " + ObjUtils.join(mHosts) + ", path=" + mPath);
		Error error;
		try {
			error = doHttpRequestForHosts(context, mHosts, METHOD_GET, null);
		} catch (Throwable e) {
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] http(GET) failed", e);
			error = new Error(Error.EEXCEPTION, "" + e);
		}
		return new Result(error != null ? error : new Error(Error.EUNKNOWN), context);
	}
	
	/**
	 * 同步HTTP POST请求
	 * @return 请求结果
	 */
	public Result post() {
		RequestContext context = new RequestContext();
		logInfo("[NO:" + RequestContext.getId(context) + "] http(POST) hosts: " + ObjUtils.join(mHosts) + ", path=" + mPath);
		Error error;
		try {
			// mRequestBody is read at call time; a null body still sends Content-Length 0.
			error = doHttpRequestForHosts(context, mHosts, METHOD_POST, mRequestBody);
		} catch (Throwable e) {
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] http(POST) failed", e);
			error = new Error(Error.EEXCEPTION, "" + e);
		}
		return new Result(error != null ? error : new Error(Error.EUNKNOWN), context);
	}

	/**
	 * 根据HOST列表进行HTTP请求操作
	 * @param context
	 * @param hosts
	 * @param method
	 * @param requestBody
	 * @return
	 * @throws Exception
	 */
	private Error doHttpRequestForHosts(RequestContext context, String[] hosts, String method, byte[] requestBody) throws Exception {
		// Hosts are tried in order. Because isFailedButRetryOnOtherHosts accepts every non-OK
		// error, the loop stops only at the first OK or after the last host, and that last host's
		// error is returned: with hosts A and B, where A times out and B answers 404, the result
		// is 1404 with remoteAddr B.
		if (ObjUtils.empty(hosts)) {
			return new Error(Error.EILLEGALPARAMETER, "empty hosts");
		}
		Error error = null;
		for (String host : hosts) {
			// Set before each attempt so the logs and the Result name the host that produced the
			// final outcome.
			RequestContext.setRemoteAddr(context, host);
			error = doHttpRequestForHost(context, host, method, requestBody);
			if (error.equals(Error.OK)) {
				break;
			}
			if (!isFailedButRetryOnOtherHosts(error)) {
				break;
			}
			logInfo("[NO:" + RequestContext.getId(context) + "][" + host + "] http failed: " + error + ", continue ...");
		}
		return error;
	}

	/**
	 * 判断HTTP请求失败了是否需要使用其他的主机地址进行重试
	 * @param error
	 * @return
	 */
	private boolean isFailedButRetryOnOtherHosts(Error error) {
		return !error.equals(Error.OK);
	}

	/**
	 * 判断HTTP请求失败了是否需要使用代理方式重试
	 * @param error
	 * @return
	 */
	private boolean isFailedButRetryUsingProxy(Error error) {
		// Only connect failures (109) and timeouts (110) lead to a proxy retry; DNS, HTTP-status
		// and other I/O errors are returned unchanged.
		return error.equals(Error.ECONNECT) || error.equals(Error.ETIMEOUT);
	}

	/**
	 * 发起HTTP操作
	 * @param context
	 * @param host
	 * @param method
	 * @param requestBody
	 * @return
	 * @throws Exception
	 */
	private Error doHttpRequestForHost(RequestContext context, String host, String method, byte[] requestBody)
			throws Exception {
		Error error;
		// The URL is rebuilt for each host, with a fresh t timestamp.
		RequestContext.setRequestUrl(context, buildRequestUrl(context, host));
		error = sendRequestAndGetResponse(context, null, method, requestBody);
		// If ProxyUtils.getNode gives no node, the first attempt's error stands.
		if (isFailedButRetryUsingProxy(error)) {
			ProxyUtils.ProxyNode node = ProxyUtils.getNode(mContext);
			if (node != null) {
				logInfo("[NO:" + RequestContext.getId(context) + "] http proxy: " + node + ", continue: " + error);
				// Rebuilt so the retry carries a new timestamp; sendRequest then restarts any
				// redirect chain from this URL.
				RequestContext.setRequestUrl(context, buildRequestUrl(context, host));
				error = sendRequestAndGetResponse(context, node, method, requestBody);
			}
		}
		return error;
	}

	/**
	 * 根據URL地址进行HTTP请求操作
	 * @param context
	 * @param requestUrl
	 * @param method
	 * @param requestBody
	 * @return
	 * @throws Exception
	 */
	private Error doHttpRequestForUrl(RequestContext context, String requestUrl, String method, byte[] requestBody)
			throws Exception {
		Error error;
		// request url
		RequestContext.setRequestUrl(context, requestUrl);
		// remote addr
		RequestContext.setRemoteAddr(context, getAuthority(requestUrl));
		// send then recv
		error = sendRequestAndGetResponse(context, null, method, requestBody);
		// 连接失败或超时时尝试通过代理重试
		if (isFailedButRetryUsingProxy(error)) {
			ProxyUtils.ProxyNode node = ProxyUtils.getNode(mContext);
			if (node != null) {
				logInfo("[NO:" + RequestContext.getId(context) + "] http proxy: " + node + ", continue: " + error);
				// Resetting requestUrl makes the retry start from the caller's URL, because
				// sendRequest copies it into realRequestUrl and so discards any redirect target
				// reached in the first attempt.
				RequestContext.setRequestUrl(context, requestUrl);
				error = sendRequestAndGetResponse(context, node, method, requestBody);
			}
		}
		return error;
	}

	/**
	 * 获取URL中的通信地址部分
	 * @param urlString
	 * @return
	 */
	private String getAuthority(String urlString) {
		try {
			Uri uri = Uri.parse(urlString);
			return uri.getAuthority();
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * 下载文件, 连接失败或超时时通过代理重试
	 * @param context
	 * @param url 要下载的URL地址
	 * @param offset 上次下载偏移位
	 * @param listener
	 * @return 下载成功或者失败, 请参考Error
	 */
	private Error downloadForProxy(RequestContext context, String url, long offset,
			OnBlockListener listener) throws Exception {
		Error error;
		// request url
		RequestContext.setRequestUrl(context, url);
		// send then recv
		error = downloadBreakpoint(context, null, offset, listener);
		// Same retry rule as plain requests: only ECONNECT or ETIMEOUT with an available proxy
		// node leads to one more attempt, resuming at the same offset.
		if (isFailedButRetryUsingProxy(error)) {
			ProxyUtils.ProxyNode node = ProxyUtils.getNode(mContext);
			if (node != null) {
				logInfo("[NO:" + RequestContext.getId(context) + "] download proxy: " + node + ", continue: " + error);
				RequestContext.setRequestUrl(context, url);
				error = downloadBreakpoint(context, node, offset, listener);
			}
		}
		return error;
	}

	/**
	 * 实际文件下载过程(断点下载)
	 * @param context
	 * @param node
	 * @param offset
	 * @param listener
	 * @return
	 * @throws Exception
	 */
	private Error downloadBreakpoint(RequestContext context, ProxyUtils.ProxyNode node, long offset,
			OnBlockListener listener) throws Exception {
		// 打开一个HTTP连接
		HttpExchange exchange = null;
		Error error = null;
		// 请求过程的时间
		long tm = 0;
		try {
			// tm is reset after sendRequest, so respMillis covers connecting, redirects and
			// headers while recvMillis covers only the body transfer.
			tm = System.currentTimeMillis();
			// 构建HTTP请求头
			Map<String, String> reqHeaders = buildBrokenRequestHeaders(offset, -1);
			// 发起HTTP请求并获取响应头部
			exchange = sendRequest(context, node, METHOD_GET, reqHeaders, null);
			// 请求过程耗费的时间
			long reqTm = System.currentTimeMillis() - tm;
			tm = System.currentTimeMillis();
			// 如果请求成功, 开始接收数据
			if (isHttpSuccessful(HttpExchange.getStatusCode(exchange))) {
				// The listener learns the span before any data arrives: Content-Range "bytes
				// 100-199/1000" gives start 100, length 100 and total 1000. Both 200 and 206 are
				// accepted, since any 2xx passes.
				ByteRange range = parseResponseBrokenRange(HttpExchange.getConnection(exchange));
				// A false return from onStart stops the download with ECLIENTCALLBACK before any
				// body bytes are read.
				if (!listener.onStart(RequestContext.getRealRequestUrl(context), range.rangeStart, range.rangeLength, range.totalLength)) {
					logError("[NO:" + RequestContext.getId(context) + "] download: "
							+ "target: " + RequestContext.getRemoteAddr(context) + ", callback failed");
					error = new Error(Error.ECLIENTCALLBACK, "callback error");
				} else {
					// 接收数据
					error = doRecvAndCallback(exchange, range.rangeLength, listener);
					long rcvTm = System.currentTimeMillis() - tm;
					if (error.failed()) {
						logError("[NO:" + RequestContext.getId(context) + "] download failed: "
								+ "target: " + RequestContext.getRemoteAddr(context) + ", " + error);
					} else {
						logInfo("[NO:" + RequestContext.getId(context) + "] download done: "
								+ "target: " + RequestContext.getRemoteAddr(context) + ", respMillis: " + reqTm
								+ ", recvMillis: " + rcvTm
								+ ", (" + HttpExchange.getStatusCode(exchange) + " " + HttpExchange.getStatusMessage(exchange) + ")");
					}
				}
			} else {
				logError("[NO:" + RequestContext.getId(context) + "] download failed: "
						+ "target: " + RequestContext.getRemoteAddr(context) + ", "
						+ "respMillis: " + reqTm + "\n"
						+ printHeaders(reqHeaders) + "\n"
						+ HttpExchange.getStatusCode(exchange) + " " + HttpExchange.getStatusMessage(exchange) + "\n"
						+ printHeaders(getResponseHeaders(exchange)));
				// A non-2xx status becomes 1000 + status, so a 416 for a range beyond the end of
				// the file becomes 1416.
				int errorCode = HttpExchange.getStatusCode(exchange) + Error.EHTTPSTATUSOFFSET;
				error = new Error(errorCode,
						HttpExchange.getStatusCode(exchange) + " " + HttpExchange.getStatusMessage(exchange));
			}
		} catch (Exception e) {
			long reqTm = System.currentTimeMillis() - tm;
			// Exceptions map through exceptionToError; a Content-Range that cannot be parsed
			// arrives as a plain Exception and ends as EEXCEPTION, as does a null listener.
			error = exceptionToError(e);
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] download failed: "
					+ "respMillis: " + reqTm + ", exception: ", e);
		} finally {
			// Streams and connection are released whether the transfer ended normally, by a
			// refusing callback or by an exception.
			closeResource(exchange);
		}
		// 返回HTTP执行结果
		return error;
	}

	/**
	 * 将执行过程中的异常转换为错误码
	 * @param e
	 * @return
	 */
	private Error exceptionToError(Exception e) {
		// The specific IOException subclasses are tested before the IOException branch; putting
		// that branch first would turn timeouts and connect failures into EIOEXCEPTION and disable
		// the proxy retry.
		if (e instanceof ConnectException) {
			return new Error(Error.ECONNECT, "" + e);
		} else if (e instanceof SocketTimeoutException) {
			return new Error(Error.ETIMEOUT, "" + e);
		} else if (e instanceof UnknownHostException) {
			return new Error(Error.EUNKNOWNHOST, "" + e);
		} else if (e instanceof MalformedURLException) {
			return new Error(Error.EILLEGALPARAMETER, "" + e);
		} else if (e instanceof IOException) {
			return new Error(getErrorCode((IOException)e), "" + e);
		} else {
			return new Error(Error.EEXCEPTION, "" + e);
		}
	}

	/**
	 * 根据IOException异常获得错误码
	 * @param e
	 * @return
	 */
	private int getErrorCode(IOException e) {
		// Remaining I/O failures are split by message text: a message containing ECONNRESET gives
		// 108, anything else 106.
		String msg = e.getMessage();
		// 连接重置
		if (TextUtils.contains(msg, "ECONNRESET")) {
			return Error.ECONNRESET;
		} else {
			return Error.EIOEXCEPTION;
		}
	}

	/**
	 * 数据通信
	 * @param exchange
	 * @param rangeLength
	 * @param listener
	 * @return
	 * @throws Exception
	 */
	private Error doRecvAndCallback(HttpExchange exchange, long rangeLength, OnBlockListener listener) throws Exception {
		// 缓冲区
		byte[] buffer = new byte[64 * 1024];
		// 获取输入流
		InputStream inputStream = HttpExchange.getInputStream(exchange);
		// 已接收的数据长度
		long recv = 0;
		// The 64 KB buffer is reused for every read, so onBlock must consume the first length
		// bytes before it returns; zero-length reads are skipped and never reach the listener.
		for (int length = 0; (length = inputStream.read(buffer)) != -1;) {
			if (length > 0) {
				recv += length;
				// 回调发出接收到的数据块
				if (!listener.onBlock(buffer, length)) {
					return new Error(Error.ECLIENTCALLBACK, "callback error");
				}
			}
		}
		// The received count is checked only when a positive length was known: length 100 with 80
		// bytes read gives EDATARECEIVED, while an unknown length of -1 accepts any count.
		if (rangeLength > 0) {
			if (recv != rangeLength) {
				return new Error(Error.EDATARECEIVED);
			} else {
				return new Error(Error.OK);
			}
		} else {
			return new Error(Error.OK);
		}
	}

	/**
	 * 根据主机及HTTP请求方法发起HTTP请求并接收响应
	 * @param context
	 * @param node
	 * @param method
	 * @param requestBody
	 * @return
	 * @throws Exception
	 */
	private Error sendRequestAndGetResponse(RequestContext context, ProxyUtils.ProxyNode node, String method, byte[] requestBody)
			throws Exception {
		Error error = null;
		HttpExchange exchange = null;
		// 请求过程的时间
		long tm = 0;
		try {
			// tm is reset after sendRequest, splitting the timing into the request phase and the
			// body-read phase.
			tm = System.currentTimeMillis();
			// 构建HTTP请求头
			Map<String, String> reqHeaders = buildRequestHeaders(method, requestBody);
			// 发起HTTP请求并获取响应头部
			exchange = sendRequest(context, node, method, reqHeaders, requestBody);
			// 设置目标主机的权威地址
			setRemoteAddress(context, exchange);
			// 请求过程耗费的时间
			long reqTm = System.currentTimeMillis() - tm;
			tm = System.currentTimeMillis();
			// 如果请求成功, 开始接收数据
			if (isHttpSuccessful(HttpExchange.getStatusCode(exchange))) {
				// The whole body is buffered in memory and gunzipped when Content-Encoding
				// contains gzip; only this success path stores a body in the context.
				RequestContext.setResponseBody(context, getBodyAsByteArray(exchange));
				// 读取HTTP响应内容耗费的时间
				long rcvTm = System.currentTimeMillis() - tm;
				// 构造成功错误码
				error = new Error(Error.OK, "OK");
				// 打印过程信息
				logInfo("[NO:" + RequestContext.getId(context) + "] http done: "
						+ "target: " + RequestContext.getRemoteAddr(context) + ", respMillis: " + reqTm
						+ ", recvMillis: " + rcvTm
						+ ", length: " +  getContentLength(HttpExchange.getConnection(exchange))
						+ ", " + HttpExchange.getStatusCode(exchange) + " " + HttpExchange.getStatusMessage(exchange));
			} else {
				// A 500 gives code 1500 and a message of "500" plus the status text. The error
				// body is read to build the log text before logError checks mLogEnabled, so it is
				// consumed even when logging is off.
				int errorCode = HttpExchange.getStatusCode(exchange) + Error.EHTTPSTATUSOFFSET;
				error = new Error(errorCode, HttpExchange.getStatusCode(exchange) + " "
						+ HttpExchange.getStatusMessage(exchange));
				logError("[NO:" + RequestContext.getId(context) + "] http failed: "
						+ "target: " + RequestContext.getRemoteAddr(context) + ", "
						+ "respMillis: " + reqTm + "\n"
						+ printHeaders(reqHeaders) + "\n"
						+ HttpExchange.getStatusCode(exchange) + " " + HttpExchange.getStatusMessage(exchange) + "\n"
						+ printHeaders(getResponseHeaders(exchange)) + "\n\n"
						+ getBodyAsString(exchange));
			}
		} catch (Exception e) {
			long reqTm = System.currentTimeMillis() - tm;
			// Network exceptions become error codes here rather than propagating, which is what
			// lets callers see ECONNECT or ETIMEOUT and retry through a proxy.
			error = exceptionToError(e);
			logErrorWithCause("[NO:" + RequestContext.getId(context) + "] http failed: "
					+ "respMillis: " + reqTm + ", exception: ", e);
		} finally {
			// Runs on every path: closes the body streams, then disconnects.
			closeResource(exchange);
		}
		// 返回HTTP执行结果
		return error;
	}

	/**
	 * 发起HTTP请求并获取通讯对象
	 * @param context
	 * @param node
	 * @param method
	 * @param reqHeaders
	 * @param requestBody
	 * @return
	 * @throws Exception
	 */
	private HttpExchange sendRequest(RequestContext context, ProxyUtils.ProxyNode node, String method, Map<String, String> reqHeaders,
			byte[] requestBody) throws Exception {
		// 设置请求URL为实际的请求路径
		RequestContext.setRealRequestUrl(context, RequestContext.getRequestUrl(context));
		logInfo("[NO:" + RequestContext.getId(context) + "] http request: url=" + RequestContext.getRealRequestUrl(context));
		HttpURLConnection conn = null;
		OutputStream outputStream = null;
		// 响应码
		int statusCode = -1;
		String statusMessage = null;
		// 最多请求5次(跟随重定向)
		try {
		// At most 5 connections per call. Each 301 or 302 with a Location opens a new connection
		// to the resolved target, resending the same method, headers and POST body. Any other
		// status, or a redirect without Location, ends the loop with that connection kept open for
		// reading.
		for (int i = 0; i < 5; i++) {
			// 获取HTTP连接
			conn = getHttpURLConnection(RequestContext.getRealRequestUrl(context), node);
			// 设置请求方法
			conn.setRequestMethod(method);
			// 设置连接超时时间
			conn.setConnectTimeout(mTimeout);
			// 设置读取超时时间
			conn.setReadTimeout(mTimeout);
			// 设置允许接收数据
			conn.setDoInput(true);
			// 附加请求头部
			setRequestHeaders(conn, reqHeaders);
			// 如果是POST请求, 发送数据
			if (TextUtils.equalsIgnoreCase(method, METHOD_POST)) {
				// 设置允许发送数据
				conn.setDoOutput(true);
				// 发送数据
				outputStream = sendRequestBody(conn, requestBody);
			}
			// 发起HTTP请求
			statusCode = conn.getResponseCode();
			statusMessage = conn.getResponseMessage();
			// 请求重定向
			if (isHttpRedirect(statusCode)) {
				String redirectUrl = getLocationHeader(conn);
				if (ObjUtils.empty(redirectUrl)) {
					logInfo("[NO:" + RequestContext.getId(context) + "] http redirect: "
							+ statusCode + " " + statusMessage + ", but empty location");
					break;
				} else {
					// The previous connection is closed only once a new target exists; with an
					// empty Location it stays open and its 3xx response is returned as a failure.
					close(outputStream);
					close(conn);
				}
				logInfo("[NO:" + RequestContext.getId(context) + "] http redirect: "
						+ statusCode + " " + statusMessage + ", location=" + redirectUrl);
				RequestContext.setRealRequestUrl(context,
						new URL(new URL(RequestContext.getRealRequestUrl(context)), redirectUrl).toString());
			} else {
				break;
			}
		}
		} catch (Exception e) {
			// Anything opened in this attempt is closed before the exception is rethrown, because
			// the caller never receives an exchange to clean up.
			close(outputStream);
			close(conn);
			throw e;
		}
		HttpExchange exchange = new HttpExchange();
		HttpExchange.setConnection(exchange, conn);
		HttpExchange.setOutputStream(exchange, outputStream);
		HttpExchange.setStatusCode(exchange, statusCode);
		HttpExchange.setStatusMessage(exchange, statusMessage);
		// The body stream follows the status: getInputStream for 2xx, getErrorStream otherwise,
		// which lets the failure paths log the server's error body.
		if (isHttpSuccessful(statusCode)) {
			HttpExchange.setInputStream(exchange, conn.getInputStream());
		} else {
			HttpExchange.setInputStream(exchange, conn.getErrorStream());
		}
		return exchange;
	}

	/**
	 * 获得Location响应头部
	 * @param conn
	 * @return
	 */
	private String getLocationHeader(HttpURLConnection conn) {
		String location = conn.getHeaderField("Location");
		return location == null ? "" : location;
	}

	/**
	 * 发送请求过程中的发送数据包到服务器的过程.
	 * @param conn
	 * @param requestBody
	 * @return
	 * @throws IOException
	 */
	private OutputStream sendRequestBody(HttpURLConnection conn, byte[] requestBody) throws IOException  {
		OutputStream outputStream = null;
		// For a null or empty body no output stream is opened and nothing is written.
		if (!ObjUtils.empty(requestBody)) {
			// 获取输出流
			outputStream = conn.getOutputStream();
			// 写入数据包
			outputStream.write(requestBody);
			// 刷新
			outputStream.flush();
		}
		return outputStream;
	}

	/**
	 * 获取HTTP连接对象, 指定代理节点时通过代理连接
	 * @param urlString
	 * @param node 
	 * @return
	 * @throws Exception
	 */
	private static HttpURLConnection getHttpURLConnection(String urlString, ProxyUtils.ProxyNode node) throws Exception {
		// The proxy node's mHost and mPort become the address of an HTTP-type proxy.
		if (node == null) {
			return createHttpURLConnection(urlString, null);
		} else {
			return createHttpURLConnection(urlString, new InetSocketAddress(node.mHost, node.mPort));
		}
	}

	/**
	 * 获取连接对象
	 * @param urlString
	 * @param proxy
	 * @return
	 * @throws Exception
	 */
	private static HttpURLConnection createHttpURLConnection(String urlString, InetSocketAddress proxy)
			throws Exception {
		URL url;
		HttpURLConnection conn;
		// 是否使用代理
		if (proxy != null) {
			// 连接代理服务器
			java.net.Proxy httpProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxy);
			// 打开连接
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection(httpProxy);
		} else {
			// 获取连接对象
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
		}
		// 设置连接超时时间
		conn.setConnectTimeout(1000 * 30);
		// 设置读取超时时间
		conn.setReadTimeout(1000 * 30);
		// Redirects are left to sendRequest so it can count them and track the final URL; the
		// 30-second timeouts set just above are overridden there with mTimeout.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	/**
	 * 设置请求头部信息
	 * @param conn
	 * @param headers
	 */
	private void setRequestHeaders(HttpURLConnection conn, Map<String, String> headers) {
		// 附加请求头部
		for (String key : headers.keySet()) {
			// setRequestProperty replaces any earlier value for the same key, so each header in
			// the map is sent once.
			conn.setRequestProperty(key, headers.get(key));
		}
	}

	/**
	 * 获得响应头部信息
	 * @param exchange
	 * @return
	 */
	private Map<String, List<String>> getResponseHeaders(HttpExchange exchange) {
		try {
			// Any failure while reading the headers yields an empty map, so building the log text
			// cannot throw here.
			return HttpExchange.getConnection(exchange).getHeaderFields();
		} catch (Throwable e) {
			return new HashMap<String, List<String>>();
		}
	}

	/**
	 * 获取内容长度
	 * @param conn
	 * @return
	 */
	private long getContentLength(HttpURLConnection conn) {
		// A missing or unparseable Content-Length gives -1, which downstream code reads as unknown
		// length.
		String lenString = conn.getHeaderField(HEADER_CONTENT_LENGTH);
		try {
			if (!ObjUtils.empty(lenString)) {
				return Long.parseLong(lenString);
			}
		} catch (Throwable e) {
		}
		return -1;
	}

	/**
	 * 解析响应中的Content-Range头部, 没有时使用内容长度
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private ByteRange parseResponseBrokenRange(HttpURLConnection conn) throws Exception {
		// Spaces are removed first, so "bytes 0-499/1234" becomes "bytes0-499/1234", giving start
		// 0, length 500 (end - start + 1, since the end is inclusive) and total 1234. A "*" total
		// or a malformed header fails parsing and raises an Exception.
		String rangeString = conn.getHeaderField(HEADER_CONTENT_RANGE);
		if (!ObjUtils.empty(rangeString)) {
			try {
				String range = rangeString.replaceAll(" ", "");
				long start = Long.parseLong(range.substring(range.indexOf("bytes") + 5, range.indexOf("-")));
				long end = Long.parseLong(range.substring(range.indexOf("-") + 1, range.indexOf("/")));
				long total = Long.parseLong(range.substring(range.indexOf("/") + 1));
				return new ByteRange(start, end - start + 1, total);
			} catch (Exception e) {
				throw new Exception("parse range(" + rangeString + ") failed: " + e);
			}
		}
		// Without Content-Range the response is taken as the whole file from 0, with length and
		// total both set to the Content-Length, or -1 when it is unknown.
		long contentLength = getContentLength(conn);
		return new ByteRange(0, contentLength, contentLength);
	}

	/**
	 * 判断是否重定向
	 * @param statusCode
	 * @return
	 */
	private boolean isHttpRedirect(int statusCode) {
		// Only 301 and 302 count as redirects; other 3xx codes fall through and are reported as
		// failures.
		return HttpURLConnection.HTTP_MOVED_PERM == statusCode || HttpURLConnection.HTTP_MOVED_TEMP == statusCode;  
	}
	
	/**
	 * 判断HTTP请求是否成功
	 * @param statusCode
	 * @return
	 */
	private boolean isHttpSuccessful(int statusCode) {
		// Any 2xx, including 206 Partial Content, counts as success.
		return statusCode < 300 && statusCode >= 200;
	}

	/**
	 * 构建HTTP请求头部
	 * @param method
	 * @param requestBody
	 * @return
	 */
	private Map<String, String> buildRequestHeaders(String method, byte[] requestBody) {
		// POST gets Charset, Content-Type and a Content-Length from the body size, so a 12-byte
		// body gives "12" and null gives "0"; GET gets no default headers.
		Map<String, String> headers = new HashMap<String, String>();
		// 是否POST请求
		if (TextUtils.equalsIgnoreCase(method, METHOD_POST)) {
			headers.put(HEADER_CHARSET, CHARSET_UTF8);
			headers.put(HEADER_CONTENT_TYPE, CONTENT_TYPE_BINARY);
			if (requestBody != null) {
				headers.put(HEADER_CONTENT_LENGTH, String.valueOf(requestBody.length));
			} else {
				headers.put(HEADER_CONTENT_LENGTH, "0");
			}
		}
		// 自定义信息
		headers.putAll(mRequestHeaders);
		return headers;
	}

	// 分段下载HTTP请求头部
	private Map<String, String> buildBrokenRequestHeaders(long offset, long length) {
		// An offset of 0 or below sends no Range header and asks for the whole file. Offset 100
		// with length 50 gives "bytes=100-149"; with length -1, as download passes, it gives the
		// open-ended "bytes=100-".
		Map<String, String> headers = buildRequestHeaders(METHOD_GET, null);
		// 是否需要指定下载位置
		if (offset > 0) {
			if (length > 0) {
				headers.put(HEADER_RANGE, "bytes=" + offset + "-" + (length + offset - 1));
			} else {
				headers.put(HEADER_RANGE, "bytes=" + offset + "-");
			}
		}
		return headers;
	}

	/**
	 * 获取URL地址
	 * @param host
	 * @return
	 */
	private String buildRequestUrl(RequestContext context, String host) {
		// 请求参数
		Map<String,String> queryParameters = new LinkedHashMap<String, String>(mQueryParameters);
		// t and uuid are put after the caller's parameters, so they appear last. If the caller
		// already used either key, the new value replaces theirs but keeps that key's earlier
		// position.
		queryParameters.put(P_REQUEST_TIME, "" + System.currentTimeMillis());
		queryParameters.put(P_REQUEST_UUID, RequestContext.getId(context));
		return buildRequestUrl(host, mPath, queryParameters);
	}

	// 根据host和path以及附加参数列表来构造URL地址
	private String buildRequestUrl(String host, String path, Map<String, String> query) {
		final String urlString;
		if (host != null && !host.startsWith("http")) {
			urlString = "http://" + host;
		} else {
			urlString = host;
		}
		Uri uri = Uri.parse(urlString);
		Uri.Builder builder = uri.buildUpon();
		builder.path("").appendEncodedPath(path);
		for (Map.Entry<String, String> entry : query.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		uri = builder.build();
		return LocalHosts.url(uri.toString());
	}

	/**
	 * 将字节数组的指定部分转换为小写十六进制字符串
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return
	 */
	private String byteToHex(byte[] bytes, int offset, int length) {
		int end = length + offset;
		if (end > bytes.length) {
			end = bytes.length;
		}
		String hex = "";
		for (; offset < end; offset++) {
			hex = hex + Integer.toHexString(bytes[offset] & 0xff | 0xffffff00).substring(6);
		}
		return hex.toLowerCase(Locale.getDefault());
	}

	/**
	 * 获得请求过程中的数据包
	 * @param exchange
	 * @return
	 * @throws IOException
	 */
	private byte[] getBodyAsByteArray(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream inStream;
		// Decompresses only when Content-Encoding contains "gzip"; otherwise the bytes are
		// returned as received.
		if (isContentEncodingGzip(exchange)) {
			inStream = new GZIPInputStream(HttpExchange.getInputStream(exchange));
		} else {
			inStream = HttpExchange.getInputStream(exchange);
		}
		byte[] byteBuffer = new byte[8092];
		// Reads to the end of the stream, so the whole body is held in memory.
		for (int length; (length = inStream.read(byteBuffer)) != -1;) {
			if (length > 0) {
				output.write(byteBuffer, 0, length);
			}
		}
		return output.toByteArray();
	}

	// 判断HTTP内容编码是否为gzip
	private boolean isContentEncodingGzip(HttpExchange exchange) {
		HttpURLConnection conn = HttpExchange.getConnection(exchange);
		String encoding = conn.getContentEncoding();
		return TextUtils.contains(encoding, "gzip");
	}

	/**
	 * 获取响应中的字符串
	 * @param exchange
	 * @return
	 */
	private String getBodyAsString(HttpExchange exchange) {
		try {
			// Used only for failure logs; a read error is returned as text instead of being
			// thrown.
			return printResponseBody(getBodyAsByteArray(exchange));
		} catch (Throwable e) {
			return "exception: " + e;
		}
	}

	/**
	 * 打印请求头部信息
	 * @param list
	 * @return
	 */
	private <T> String printHeaders(Map<String, T> list) {
		// Joins entries as "key: value", one per line with no trailing newline; an empty map gives
		// an empty string.
		boolean first = true;
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, T> entry : list.entrySet()) {
			if (first) {
				first = false;
			} else {
				buf.append("\n");
			}
			buf.append(entry.getKey());
			buf.append(": ");
			buf.append(entry.getValue());
		}
		return buf.toString();
	}
	
	/**
	 * 打印数据包内容
	 * @param body
	 * @return
	 */
	private String printResponseBody(byte[] body) {
		if (body == null) {
			return "";
		}
		try {
			// A body over 1024 bytes is cut to its first 1024 bytes, so a 5000-byte body yields
			// that text plus " ...too much(5000)".
			if (body.length > 1024) {
				return new String(body, 0 , 1024, CHARSET_UTF8) + " ...too much(" + body.length + ")";
			} else {
				return new String(body, 0 , body.length, CHARSET_UTF8);
			}
		} catch (Throwable e) {
			return "exception: " + e;
		}
	}

	/**
	 * 关闭资源
	 * @param closeables
	 */
	private static void close(Closeable... closeables) {
		// Close failures are swallowed so the remaining closeables are still tried.
		// HttpURLConnection is not Closeable, so connections resolve to the disconnect overload
		// below.
		if (closeables == null) {
			return;
		}
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * 关闭资源
	 * @param conn
	 */
	private static void close(HttpURLConnection conn) {
		if (conn == null) {
			return;
		} else {
			try {
				// Failures are ignored because this runs during cleanup.
				conn.disconnect();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 关闭HTTP查询资源
	 * @param inst
	 */
	private void closeResource(HttpExchange inst) {
		// Closes output before input and disconnects last, then clears the fields so a second call
		// does nothing.
		if (inst != null) {
			close(HttpExchange.getOutputStream(inst));
			close(HttpExchange.getInputStream(inst));
			close(HttpExchange.getConnection(inst));
			HttpExchange.setOutputStream(inst, null);
			HttpExchange.setInputStream(inst, null);
			HttpExchange.setConnection(inst, null);
		}
	}

	@SuppressWarnings("unused")
	private void setRemoteAddress(RequestContext context, HttpExchange exchange) {
	}

	/**
	 * 打印DEBUG调试日志
	 * @param msg
	 */
	private void logDebug(String msg) {
		if (mLogEnabled) {
			LOG.d(TAG, msg);
		}
	}

	/**
	 * 打印INFO调试日志
	 * @param msg
	 */
	private void logInfo(String msg) {
		// All logging goes through mLogEnabled, which is off until setLogEnabled(true).
		if (mLogEnabled) {
			LOG.i(TAG, msg);
		}
	}

	/**
	 * 打印WARN调试日志
	 * @param msg
	 */
	private void logWarning(String msg) {
		if (mLogEnabled) {
			LOG.w(TAG, msg);
		}
	}

	/**
	 * 打印ERROR调试日志
	 * @param msg
	 */
	private void logError(String msg) {
		if (mLogEnabled) {
			LOG.e(TAG, msg);
		}
	}

	/**
	 * 打印ERROR调试日志
	 * @param msg
	 * @param cause
	 */
	private void logErrorWithCause(String msg, Throwable cause) {
		if (mLogEnabled) {
			LOG.e(TAG, msg, cause);
		}
	}

	/**
	 * A null Result or a missing Error counts as failure; only code OK is success.
	 */
	public static boolean SUCCEED(Result result) {
		if (result != null && result.mError != null) {
			return !result.mError.failed();
		} else {
			return false;
		}
	}

	/**
	 * These accessors return a fallback value for a null Result. The URL is the post-redirect URL
	 * from the last attempt made.
	 */
	public static String getRequestUrl(Result result) {
		return result != null ? result.mRealRequestUrl : "";
	}

	/**
	 * Non-null only when a 2xx response body was read.
	 */
	public static byte[] getResponseBody(Result result) {
		return result != null ? result.mResponseBody : null;
	}

	public static String ID(Result result) {
		return result != null ? result.ID : "";
	}

	public static String getTargetHost(Result result) {
		return result != null ? result.mRemoteAddr : "";
	}

	public static Error getError(Result result) {
		return result != null ? result.mError : null;
	}
}
