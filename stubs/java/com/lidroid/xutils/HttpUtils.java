// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests with HttpURLConnection on a small worker pool and calls the RequestCallBack on
 * the main thread: onLoading while the body goes out or comes in, then onSuccess for a status
 * below 300 (redirects are followed) or onFailure otherwise.
 * <p>
 * Body parameters go as a UTF-8 form body on POST, or as multipart/form-data when a file
 * parameter is present. HttpURLConnection cannot send a body with GET, so on GET the body
 * parameters are appended to the query string instead.
 */
public class HttpUtils {
    private static final String CHARSET = "UTF-8";
    /**
     * onLoading is posted at most every half second here, while xUtils 2 takes the rate from the
     * RequestCallBack, where it defaults to one second and can be changed per callback.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final int BUFFER_SIZE = 8 * 1024;

    /** Shared by all instances; its size follows configRequestThreadPoolSize. */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private int httpCacheSize;

    /**
     * @param connTimeout connect and read timeout in milliseconds
     */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** Stored only: responses are not cached. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        // The size is kept only so the builder call works: in xUtils 2 this sizes a memory cache
        // that can answer repeated GET requests without a new connection, whereas here every send
        // goes to the network.
        this.httpCacheSize = httpCacheSize;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        synchronized (EXECUTOR) {
            if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
                EXECUTOR.setCorePoolSize(threadPoolSize);
            } else if (threadPoolSize > 0) {
                EXECUTOR.setCorePoolSize(threadPoolSize);
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    /** Sends the request; the callback gets the response body as a String. */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // Nothing is handed back to the caller, so a request cannot be cancelled once queued; the
        // xUtils 2 send returns an HttpHandler for that, and calls onStart on the callback before
        // the request goes out, which this code never does.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, params);
                    writeBody(conn, method, params, callBack);
                    checkStatus(conn);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    readBody(conn, body, callBack);
                    String result = new String(body.toByteArray(), charsetOf(conn));
                    postSuccess(callBack, new ResponseInfo<String>(result));
                } catch (HttpException e) {
                    postFailure(callBack, e);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GETs url into the file target (created or overwritten; missing folders are made). The
     * callback gets that file. A partly written file is deleted when the transfer fails.
     */
    public void download(final String url, final String target,
            final RequestCallBack<File> callBack) {
        // As with send, no handle comes back here, while xUtils 2 download returns an HttpHandler
        // and also has forms that resume a partial file or rename the target from the server's
        // answer; this form always writes the whole body from the start.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(HttpMethod.GET, url, null);
                    checkStatus(conn);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        readBody(conn, out, callBack);
                    } catch (IOException e) {
                        out.close();
                        file.delete();
                        throw e;
                    }
                    out.close();
                    postSuccess(callBack, new ResponseInfo<File>(file));
                } catch (HttpException e) {
                    postFailure(callBack, e);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Opens the connection with the URL (plus query string), method, timeouts and headers. */
    private HttpURLConnection open(HttpMethod method, String url, RequestParams params)
            throws IOException {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            List<String[]> query = new ArrayList<String[]>(params.getQueryStringParams());
            if (method == HttpMethod.GET) {
                query.addAll(params.getBodyParams());
            }
            if (!query.isEmpty()) {
                fullUrl.append(url.indexOf('?') < 0 ? '?' : '&').append(formEncode(query));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        if (params != null) {
            for (String[] header : params.getHeaders()) {
                // a header without value (e.g. no cookie stored yet) is left out
                if (header[1] != null) {
                    conn.addRequestProperty(header[0], header[1]);
                }
            }
        }
        return conn;
    }

    /** Writes the POST body: multipart when a file parameter is present, else a form body. */
    private void writeBody(HttpURLConnection conn, HttpMethod method, RequestParams params,
            RequestCallBack<?> callBack) throws IOException {
        if (method != HttpMethod.POST) {
            return;
        }
        conn.setDoOutput(true);
        if (params == null || params.getFileParams().isEmpty()) {
            byte[] body = params == null ? new byte[0]
                    : formEncode(params.getBodyParams()).getBytes(CHARSET);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return;
        }
        // multipart/form-data: text parts first, then the files
        String boundary = "----xutils" + Long.toHexString(System.nanoTime())
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
        List<Object> parts = new ArrayList<Object>(); // byte[] pieces and Files, in order
        for (String[] param : params.getBodyParams()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + param[0] + "\"\r\nContent-Type: text/plain; charset=" + CHARSET
                    + "\r\n\r\n" + (param[1] == null ? "" : param[1]) + "\r\n")
                    .getBytes(CHARSET));
        }
        for (Object[] param : params.getFileParams()) {
            File file = (File) param[1];
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + param[0] + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            parts.add(file);
            parts.add("\r\n".getBytes(CHARSET));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(CHARSET));
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        Progress progress = new Progress(callBack, total, true);
        try {
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        copy(in, out, progress);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                    progress.add(((byte[]) part).length);
                }
            }
        } finally {
            out.close();
        }
        progress.finish();
    }

    /** Throws an HttpException carrying the status when it is 300 or more. */
    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int status = conn.getResponseCode();
        if (status >= 300) {
            throw new HttpException(status, conn.getResponseMessage());
        }
    }

    private void readBody(HttpURLConnection conn, OutputStream out, RequestCallBack<?> callBack)
            throws IOException {
        Progress progress = new Progress(callBack, conn.getContentLength(), false);
        InputStream in = conn.getInputStream();
        try {
            copy(in, out, progress);
        } finally {
            in.close();
        }
        progress.finish();
    }

    private static void copy(InputStream in, OutputStream out, Progress progress)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            progress.add(len);
        }
    }

    /** The charset named by the Content-Type of the answer, UTF-8 when none is named. */
    private static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
    }

    private static String formEncode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], CHARSET)).append('=');
            if (pair[1] != null) {
                sb.append(URLEncoder.encode(pair[1], CHARSET));
            }
        }
        return sb.toString();
    }

    private <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** Counts transferred bytes and posts onLoading at most every PROGRESS_INTERVAL_MS. */
    private class Progress {
        private final RequestCallBack<?> callBack;
        private final long total;
        private final boolean isUploading;
        private long current;
        private long lastPost;
        private long lastPostedTotal = Long.MIN_VALUE;
        private long lastPostedCurrent = -1;

        Progress(RequestCallBack<?> callBack, long total, boolean isUploading) {
            this.callBack = callBack;
            this.total = total;
            this.isUploading = isUploading;
        }

        void add(long bytes) {
            current += bytes;
            long now = System.currentTimeMillis();
            if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                lastPost = now;
                post(total, current);
            }
        }

        /** The last report; an unknown total is then given as the byte count. */
        void finish() {
            long finalTotal = total < 0 ? current : total;
            if (finalTotal != lastPostedTotal || current != lastPostedCurrent) {
                post(finalTotal, current);
            }
        }

        private void post(final long total, final long current) {
            lastPostedTotal = total;
            lastPostedCurrent = current;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, current, isUploading);
                }
            });
        }
    }
}
