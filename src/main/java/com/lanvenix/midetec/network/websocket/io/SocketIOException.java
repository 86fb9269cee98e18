package com.lanvenix.midetec.network.websocket.io;

/**
 * Error reported to {@link IOCallback#onError(SocketIOException)}: a failed connection or an
 * exception thrown while an event was handed to the callback.
 */
public class SocketIOException extends Exception {

    private static final long serialVersionUID = 4965561569568761814L;

    public SocketIOException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause, so its stack trace reaches onError.
     */
    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
