// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.http.client;

/**
 * Holds the request method enum that HttpUtils.send takes.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    /** The HTTP methods the app sends. */
    public enum HttpMethod {
        GET, POST
    }
}
