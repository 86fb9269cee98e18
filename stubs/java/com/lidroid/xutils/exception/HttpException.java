// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.exception;

/**
 * A failed request: either the server answered with a status of 300 or more (the exception code
 * is that status), or the connection failed (the exception code is 0 and the cause is set).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status of the answer, or 0 when no answer came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
