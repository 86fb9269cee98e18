/*
 * Runs one HTTP request per AsyncTask instance through a shared, thread-safe Apache client, and
 * also offers static helpers for xUtils uploads and downloads, bitmap fetches and connectivity
 * checks. A caller builds the task and calls the no-argument execute, which checks Wi-Fi or mobile
 * connectivity, may show a progress dialog, and starts doInBackground with the resolved path.
 * doInBackground tries GET or POST, a failed POST may start a fresh task through onProgressUpdate,
 * and onPostExecute hands the body to the caller's Handler. Session state lives in
 * Apps.userConfig: the GET and POST paths store the connect.sid Set-Cookie value there, and the
 * GET, POST and upload paths send it back as a "cookie" header.
 */
package com.lanvenix.midetec.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.network.websocket.io.SocketIOException;
import com.lanvenix.midetec.ui.MyProgressDialog;
import com.lanvenix.midetec.util.IOUtils;
import com.lanvenix.midetec.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.geometerplus.android.fbreader.Apps;

/**
 * The result type is Object, but the request paths only produce a String or null, and
 * onPostExecute turns null into an empty string.
 */
public class NetWorkManager extends AsyncTask<String, Void, Object> {
	public static final int GET_REQUEST = 1;
	public static final int POST_REQUEST = 2;
	/**
	 * Used both as the 10,000 ms connect and read timeout below and as the HttpUtils constructor
	 * argument.
	 */
	private static final int MAX_CONNTION = 10000;
	private static DefaultHttpClient client; // 包裹了一层ThreadSafeClientConnManager
	public static HttpUtils httpUtils; // 内置线程池
	private static final String TAG = "NetWorkUtils";
	static {
		// Runs once per process, so every instance and every static helper shares this client and
		// its connection pool.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, "android-1-1.0.8");

		/* 总的连接属性 */
		// 超时时间设为10s
		int REQUEST_TIMEOUT = MAX_CONNTION;
		int SO_TIMEOUT = MAX_CONNTION;
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// Waits at most 1500 ms for a free pooled connection before the request fails.
		ConnManagerParams.setTimeout(params, 1500);
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets several AsyncTasks and static helpers use the one client at
		// the same time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schreg);
		client = new DefaultHttpClient(conMgr, params);

		// upLoad and down go through this instance rather than through client, so they use its
		// pool of five request threads.
		httpUtils = new HttpUtils(MAX_CONNTION);
		httpUtils.configHttpCacheSize(5);
		httpUtils.configRequestThreadPoolSize(5);
	}

	public static DefaultHttpClient getClient() {
		return client;
	}

	protected static boolean noNetWork; // 网路连接有错误

	private static final int MAX_CONNECT_COUNT = 3;

	/**
	 * Shared by all instances: each failed POST with reconnect set increments it, so at most three
	 * follow-up tasks start (counts 0, 1 and 2 pass) until a non-null result resets it to 0 in
	 * onPostExecute.
	 */
	private static int RONNECT_COUNT;

	private int requestType; // 请求方式

	private boolean reconnect;

	private boolean isShow;

	private boolean isCancel;

	private String path; // 连接地址

	private String msg;

	private Context context;

	private Handler handler;

	/**
	 * Every constructor overwrites this; it becomes Message.what, so the Handler can tell which
	 * request finished.
	 */
	private int FINISH_TAG = 1;

	private ProgressDialog progressDialog;

	private Map<String, String> params; // 参数

	/**
	 * Relative paths are appended to the fixed service base. Anything starting with "http",
	 * including https, is used as given.
	 */
	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params, int requestType) {
		this.context = context;
		if (path.startsWith("http")) {
			this.path = path;
		} else {
			this.path = "http://www.reader-service.example:80" + path;
		}
		this.handler = handler;
		this.FINISH_TAG = FINISH_TAG;
		this.requestType = requestType;
		this.params = params;
	}

	/**
	 * Same path rule as above, but the request type is fixed to GET.
	 */
	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params) {
		this.context = context;
		if (path.startsWith("http")) {
			this.path = path;
		} else {
			this.path = "http://www.reader-service.example:80" + path;
		}
		this.handler = handler;
		this.FINISH_TAG = FINISH_TAG;
		this.params = params;
		this.requestType = GET_REQUEST;
	}

	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params, boolean isShow) {
		this(context, path, handler, FINISH_TAG, params);
		this.isShow = isShow;
	}

	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params, int requestType,
			boolean isShow, String msg) {
		this(context, path, handler, FINISH_TAG, params, requestType);
		this.msg = msg;
		this.isShow = isShow;
	}

	/**
	 * reconnect is the flag onProgressUpdate checks before starting a retry task.
	 */
	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params, int requestType,
			boolean isShow, String msg, boolean reconnect) {
		this(context, path, handler, FINISH_TAG, params, requestType, isShow,
				msg);
		this.reconnect = reconnect;
	}

	public NetWorkManager(Context context, String path, Handler handler,
			int FINISH_TAG, Map<String, String> params, int requestType,
			boolean isShow, String msg, boolean reconnect, boolean isCancel) {
		this(context, path, handler, FINISH_TAG, params, requestType, isShow,
				msg, reconnect);
		this.isCancel = isCancel;
	}

	/**
	 * 没有网络连接接口
	 */
	public void noNetWork() {
	}

	/**
	 * url[0] is the path supplied by execute(). A GET returns its body, or null when the status is
	 * not 200. Only an exception thrown by the GET falls through to the POST attempt below.
	 */
	@Override
	protected Object doInBackground(String... url) {
		switch (requestType) {
		case GET_REQUEST:
			try {
				return sendHttpClientGet(url[0], params);
			} catch (Exception e) {
				Logger.i(TAG, e.toString());
			}
			// 失败后改用POST再请求一次 (only a failed POST starts a reconnect)
			break;
		case POST_REQUEST:
			break;
		default:
			// Any other requestType value skips both requests and yields null.
			return null;
		}
		try {
			return sendHttpClientPost(url[0], params);
		} catch (Exception e) {
			// publishProgress hands control to onProgressUpdate on the UI thread, where the retry
			// is started; this task itself still finishes with null.
			publishProgress();
			Logger.i(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Runs on the UI thread. A POST answered with a non-200 status yields "" rather than null, so
	 * it also resets the counter.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (result != null)
			RONNECT_COUNT = 0; // a request that got through lets later failures reconnect again
		// The dialog is dismissed only when a handler is set.
		if (handler != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Message msg = Message.obtain();
			msg.what = FINISH_TAG;
			// The Handler always receives a String. A failed request arrives as "", and when a
			// retry was started, a further message with the same what arrives later from the retry
			// task.
			msg.obj = result == null ? "" : result;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// The new task has no dialog and no message and keeps reconnect set. It goes through
		// execute() again, so connectivity is rechecked; if the network is gone, it calls
		// noNetWork and never reports to the handler.
		if (reconnect && RONNECT_COUNT++ < MAX_CONNECT_COUNT)
			new NetWorkManager(context, path, handler, FINISH_TAG, params,
					requestType, false, null, reconnect).execute();
		return;
	}

	/**
	 * 检查网络后以path为地址执行请求
	 */
	public final AsyncTask<String, Void, Object> execute() {
		// When neither Wi-Fi nor mobile is connected, this returns null without starting the task,
		// and the handler gets no message.
		if (checkNetWork(context)) {
			if (progressDialog == null && isShow)
				synchronized (NetWorkManager.class) {
					if (progressDialog == null) {
						progressDialog = new MyProgressDialog(context, msg);
						// setCancelable is called only when isCancel is true; otherwise the dialog
						// keeps its own default.
						if (isCancel)
							progressDialog.setCancelable(isCancel);
						progressDialog.show();
					}
				}
			// Passes path as the single URL that doInBackground reads as url[0].
			return super.execute(new String[] { path });
		} else {
			noNetWork();
		}
		return null;
	}

	/**
	 * Keys are appended unencoded. Values are UTF-8 URL-encoded, with "+" rewritten to "%20".
	 * Example: url "/s" with {q="a b"} gives "/s?q=a%20b", and further entries are joined with "&"
	 * in map iteration order. A null or empty map returns url unchanged.
	 */
	public String getParams(String url, Map<String, String> params)
			throws UnsupportedEncodingException {
		String paramStr = "";
		String rtnStr = "";
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet())
				paramStr += "&" + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "utf-8").replace("+", "%20");
			if (!TextUtils.isEmpty(paramStr))// 过滤开头的&
				paramStr = paramStr.replaceFirst("&", "?");
			rtnStr = url + paramStr;
			return rtnStr;
		}
		return url;
	}

	/**
	 * 以GET方式请求，非200时返回null
	 * 
	 * @param path
	 * @param params
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse getResponse(String path, Map<String, String> params)
			throws ClientProtocolException, IOException {
		// A non-200 response is aborted and null is returned. Exceptions from execute propagate to
		// the caller, which lets doInBackground fall through to POST.
		path = getParams(path, params);
		HttpGet httpGet = new HttpGet(path);
		Logger.i(TAG, "当前url:" + path);
		setCookie(context, httpGet);
		HttpResponse response = client.execute(httpGet);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			httpGet.abort();
			response = null;
		}
		return response;
	}

	/**
	 * Unlike the instance version, this sends no cookie and catches every exception, returning
	 * null both for failures and for non-200 statuses.
	 */
	public static HttpResponse getResponse(HttpGet httpGet) {
		HttpResponse response = null;
		try {
			response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpGet.abort();
				response = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpGet.abort();
			response = null;
		}
		return response;
	}

	private String sendHttpClientGet(String path, Map<String, String> params)
			throws SocketIOException, ParseException, IOException {
		String strResult = null;
		// A null from getResponse (a non-200 status) is returned as null. On success, the
		// connect.sid cookie is saved before the body is read as a string.
		HttpResponse httpResponse = getResponse(path, params);
		if (httpResponse != null) {
			/* 判断是否成功请求数据 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header[] headers = httpResponse.getHeaders("set-cookie");
				saveCookie(headers);
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = "Error:"
						+ httpResponse.getStatusLine().toString();
			}
			Logger.i(TAG, strResult);
		}
		return strResult;
	}

	/**
	 * 保存本次登录的cookie session
	 * 
	 * @param headers
	 */
	private void saveCookie(Header[] headers) {
		// Stores the whole value of the first Set-Cookie header containing "connect.sid",
		// including any attributes after it, under the "cookie" key. Other headers are ignored,
		// and when no such header arrives, the stored value stays unchanged.
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				if (header.getValue().contains("connect.sid")) {
					Apps.userConfig.put(COOKIE_HEADER_NAME,
							header.getValue());
					return;
				}
			}
		}
	}

	private static final String COOKIE_HEADER_NAME = "cookie";

	/**
	 * Builds a UTF-8 form body from params. A null or empty map yields an empty body, and null is
	 * returned only if UTF-8 is unsupported; path is not used.
	 */
	private UrlEncodedFormEntity getEntity(String path,
			Map<String, String> params) {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		if (params != null && (!params.isEmpty())) {
			Set<Map.Entry<String, String>> set = params.entrySet();
			for (Map.Entry<String, String> entry : set) {
				nameValuePairList.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue()));
			}
		}
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(nameValuePairList, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	private InputStream rtnPostInputStream(String path,
			Map<String, String> params) throws ClientProtocolException,
			IOException {
		// The caller owns the returned stream and must close it; InputStream2String does so. On a
		// non-200 status, the request is aborted and null is returned, which InputStream2String
		// turns into "".
		HttpPost httpPost = new HttpPost(path);
		if (getEntity(path, params) != null)
			httpPost.setEntity(getEntity(path, params));

		setCookie(context, httpPost);

		HttpResponse httpResponse = client.execute(httpPost);
		InputStream inputStream = null;
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			Header[] headers = httpResponse.getHeaders("set-cookie");
			saveCookie(headers);
			inputStream = httpResponse.getEntity().getContent();
		} else {
			httpPost.abort();
			inputStream = null;
		}
		return inputStream;
	}

	private String sendHttpClientPost(String path, Map<String, String> params)
			throws SocketIOException, ClientProtocolException, IOException {
		return InputStream2String(rtnPostInputStream(path, params));
	}

	/**
	 * Adds the stored session value as a "cookie" request header; when nothing is stored, the
	 * request goes out without a cookie.
	 */
	private static void setCookie(Context context, HttpRequest request) {
		if (!TextUtils.isEmpty(Apps.userConfig.getString(COOKIE_HEADER_NAME)))
			request.setHeader(COOKIE_HEADER_NAME,
					Apps.userConfig.getString(COOKIE_HEADER_NAME));
	}

	/**
	 * Collects all bytes first and decodes them once as UTF-8, so a multi-byte character split
	 * across two 1024-byte reads still decodes correctly. A null stream gives "", and the stream
	 * is closed in every case.
	 */
	private String InputStream2String(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		StringBuilder sb = new StringBuilder();
		try {
			if (inputStream != null) {
				while ((len = inputStream.read(buf)) != -1) {
					byteArrayOutputStream.write(buf, 0, len);
				}
				sb.append(new String(byteArrayOutputStream.toByteArray(),
						"utf-8"));
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e; // a broken read fails the request instead of returning part of the body
		} finally {
			IOUtils.closeStream(inputStream);
		}
		return sb.toString();
	}

	/**
	 * Makes skip keep going until n bytes are skipped or the stream ends, instead of stopping at
	 * the first short skip.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = this.in.skip(n - totalBytesSkipped);
				// A zero from the wrapped skip can mean either a stall or the end, and reading one
				// byte tells the two apart. Example: with n=10, where in.skip returns 4 and then
				// 0, one byte is read, the total becomes 5, and the loop continues for the
				// remaining 5.
				if (bytesSkipped == 0L) {
					int bytes = read();
					if (bytes < 0) {
						break;
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * httpUtils
	 * 
	 * @param path
	 * @param params
	 * @param callBack
	 */
	public static void upLoad(Context context, String path, RequestParams params,
			RequestCallBack<String> callBack) {
		// The cookie header goes into params before send hands them to httpUtils. Only exceptions
		// thrown by send itself show the upload-timeout toast.
		setHttpCookie(context, params);

        try {
            httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, path, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.upload_timeout, Toast.LENGTH_SHORT)
                    .show();
        }


	}

	/**
	 * httpUtils
	 * @param context
	 * @param path
	 * @param target
	 * @param callBack
	 */
	public static void down(Context context, String path, String target, RequestCallBack<File> callBack) {
		// Unlike upLoad, this adds no stored cookie to the request.
		httpUtils.download(path, target, callBack);
	}

	public static void setHttpCookie(Context context, RequestParams params) {
		if (!TextUtils.isEmpty(Apps.userConfig.getString(COOKIE_HEADER_NAME)))
			params.addHeader(COOKIE_HEADER_NAME,
					Apps.userConfig.getString(COOKIE_HEADER_NAME));
	}

	/**
	 * Uses the shared client without a cookie. Returns null for a non-200 status, a missing
	 * entity, a stream BitmapFactory cannot decode, or any exception, and aborts the request on
	 * exceptions.
	 */
	public static Bitmap downloadBitmap(String url) {
		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				getRequest.abort();
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream gets the wrapped stream, so each of its skips is carried out in
					// full.
					FilterInputStream fit = new FlushedInputStream(inputStream);
					return BitmapFactory.decodeStream(fit);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			getRequest.abort();
			Logger.i(TAG, "I/O error while retrieving bitmap from " + url);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Logger.i(TAG, "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Logger.i(TAG, "Error while retrieving bitmap from " + url);
		}
		return null;
	}

	/**
	 * Only Wi-Fi and mobile connections count; any other connected network type is treated as no
	 * network.
	 */
	public static boolean checkNetWork(Context context) {
		boolean wifi = NetWorkManager.isWIFI(context);
		boolean mobile = NetWorkManager.isMoble(context);
		boolean result = wifi || mobile;
		return result;
	}

	public static boolean isWIFI(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the type is not supported, and that case is treated as
		// not connected.
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean result = false;
		if (wifi != null)
			result = wifi.isConnected();
		return result;
	}

	public static boolean isMoble(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean result = false;
		if (mobile != null)
			result = mobile.isConnected();
		return result;
	}

}
