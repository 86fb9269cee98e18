package com.lanvenix.midetec.network.websocket.io;

import com.lanvenix.midetec.util.Logger;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * Socket.IO connection of the app: a thin layer over the io.socket socket.io-client.
 * <p>
 * Headers added before {@link #connect(IOCallback)} (the session cookie) go with every request of
 * the connection. The callback gets {@code onConnect}, {@code onDisconnect}, {@code onError} for a
 * failed connection, {@code onMessage} for plain "message" events and {@code on(event, ack,
 * args)} for every other event the server emits; the arguments are passed as the client library
 * delivers them (org.json JSONObject/JSONArray, String, Number, Boolean), and an acknowledgement
 * requested by the server comes as the {@link IOAcknowledge}. Callbacks run on the library's
 * event thread, not on the main thread.
 */
public class SocketIO {

    private static final String TAG = "SocketIO";

    /** Event name socket.io uses for send()/"message" packets. */
    private static final String EVENT_MESSAGE = "message";

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * These are volatile because emit and isConnected read them without the lock, on any thread,
     * while open and reconnect replace them.
     */
    private volatile Socket socket;
    private volatile IOCallback callback;

    /**
     * @param url
     *            the server, e.g. "http://socket.example:80"
     * @throws MalformedURLException
     *             when url is not a valid URL
     */
    public SocketIO(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("url is null");
        }
        // The URL object is built only to validate the string. A malformed url throws here, not
        // later in connect.
        new URL(url);
        this.url = url;
    }

    /**
     * Adds a header sent with the connection's requests; must be called before connect.
     */
    public synchronized SocketIO addHeader(String key, String value) {
        // callback is non-null once connect has run, so it also serves as the connected-once flag.
        // open reads headers again on every reconnect.
        if (callback != null) {
            throw new IllegalStateException("headers must be added before connect");
        }
        headers.put(key, value);
        return this;
    }

    /**
     * Opens the connection; events go to the callback from now on. May be called once.
     */
    public synchronized void connect(IOCallback callback) {
        if (this.callback != null) {
            throw new IllegalStateException("connect may only be called once");
        }
        // The callback is set before open, so the listeners registered there never see a null
        // callback.
        this.callback = callback;
        open();
    }

    /**
     * Sends an event; while the connection is not up the library buffers it.
     */
    public void emit(String event, Object... args) {
        // The field is read once into a local, so a reconnect that nulls it cannot cause a
        // NullPointerException between the check and the call.
        Socket s = socket;
        if (s == null) {
            Logger.w(TAG, "emit without a connection: " + event);
            return;
        }
        s.emit(event, args);
    }

    /**
     * Closes the connection; the callback gets onDisconnect.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Drops the current connection (the callback gets onDisconnect) and opens a new one with the
     * same headers and callback (onConnect once it is up). Does nothing before connect.
     */
    public synchronized void reconnect() {
        if (callback == null) {
            return;
        }
        if (socket != null) {
            socket.disconnect();
            // socket is cleared before open, so an emit during the switch is logged instead of
            // going to the closed socket. open sets the new one.
            socket = null;
        }
        open();
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.connected();
    }

    /**
     * Creates the library socket with the headers, wires it to the callback and starts
     * connecting.
     */
    private void open() {
        IO.Options options = new IO.Options();
        // A connection of its own: it must not share the manager (and headers) of an older
        // connection to the same server.
        options.forceNew = true;
        Map<String, List<String>> extraHeaders = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The library takes a list of values per header; each header here has exactly one.
            extraHeaders.put(header.getKey(), Collections.singletonList(header.getValue()));
        }
        options.extraHeaders = extraHeaders;

        final Socket s;
        try {
            s = IO.socket(url, options);
        } catch (URISyntaxException e) {
            // socket is still null here, so later emits are logged and dropped until a reconnect
            // succeeds.
            deliverError(new SocketIOException("invalid url " + url, e));
            return;
        }
        s.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    callback.onConnect();
                } catch (RuntimeException e) {
                    deliverError(new SocketIOException("exception in onConnect", e));
                }
            }
        });
        s.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // args[0], when present, is the reason the library gives for the disconnect.
                Logger.i(TAG, "disconnected: " + (args.length > 0 ? args[0] : ""));
                try {
                    callback.onDisconnect();
                } catch (RuntimeException e) {
                    deliverError(new SocketIOException("exception in onDisconnect", e));
                }
            }
        });
        s.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The library may pass an exception or another object; only a Throwable is kept as
                // the cause.
                Object error = args.length > 0 ? args[0] : null;
                if (error instanceof Throwable) {
                    deliverError(new SocketIOException("connect error: "
                            + ((Throwable) error).getMessage(), (Throwable) error));
                } else {
                    deliverError(new SocketIOException("connect error: " + error));
                }
            }
        });
        s.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                dispatchEvent(args);
            }
        });
        // socket is stored before connect, so emits made during the handshake go to the library,
        // which buffers them.
        socket = s;
        s.connect();
    }

    /**
     * args[0] is the event name, then the event's arguments, and last an Ack when the server
     * asked for one.
     */
    private void dispatchEvent(Object[] args) {
        if (args.length == 0) {
            return;
        }
        String event = String.valueOf(args[0]);
        // This is a copy, because the list from Arrays.asList is fixed-size and the Ack may be
        // removed below.
        List<Object> rest = new ArrayList<Object>(Arrays.asList(args).subList(1,
                args.length));
        IOAcknowledge ack = null;
        if (!rest.isEmpty() && rest.get(rest.size() - 1) instanceof Ack) {
            // The Ack is removed so handlers never see the library's Ack object among their
            // arguments. They get it as ack instead.
            final Ack serverAck = (Ack) rest.remove(rest.size() - 1);
            ack = new IOAcknowledge() {
                @Override
                public void ack(Object... ackArgs) {
                    serverAck.call(ackArgs);
                }
            };
        }
        try {
            if (EVENT_MESSAGE.equals(event)) {
                Object data = rest.isEmpty() ? null : rest.get(0);
                if (data instanceof JSONObject) {
                    callback.onMessage((JSONObject) data, ack);
                } else {
                    // Example: a string "hi" arrives as "hi", a number 5 as "5", and no data at
                    // all as "".
                    callback.onMessage(data == null ? "" : String.valueOf(data), ack);
                }
            } else {
                // ack is null when the server asked for no acknowledgement.
                callback.on(event, ack, rest.toArray());
            }
        } catch (RuntimeException e) {
            deliverError(new SocketIOException("exception while handling event " + event, e));
        }
    }

    private void deliverError(SocketIOException error) {
        // The error is logged even before connect, when there is no callback to tell.
        Logger.w(TAG, error.toString());
        IOCallback c = callback;
        if (c == null) {
            return;
        }
        try {
            c.onError(error);
        } catch (RuntimeException e) {
            Logger.e(TAG, e);
        }
    }
}
