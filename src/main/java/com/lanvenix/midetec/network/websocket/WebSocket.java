/*
 * Keeps one process-wide Socket.IO connection that sends JSON-encoded event payloads and forwards
 * received events. getInstance builds the single instance, and its constructor calls initSocket to
 * create the connection, attach the stored cookie and connect with a callback. Incoming named
 * events go to the registered MessageListener, and FRIEND events also update the matching contact.
 * The connection lives in a static field, so a later initSocket call disconnects the old
 * connection and replaces it for the shared instance.
 */
package com.lanvenix.midetec.network.websocket;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenix.midetec.BaseActivity;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.network.websocket.io.IOAcknowledge;
import com.lanvenix.midetec.network.websocket.io.IOCallback;
import com.lanvenix.midetec.network.websocket.io.SocketIO;
import com.lanvenix.midetec.network.websocket.io.SocketIOException;
import com.lanvenix.midetec.util.HashUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;

import java.net.MalformedURLException;
import java.util.HashMap;

import org.geometerplus.android.fbreader.Apps;
import org.json.JSONObject;

public class WebSocket {
    protected static final String TAG="WebSocket";
    private static WebSocket socket = null;
    /**
     * Static and shared by all callers; each initSocket call replaces it.
     */
    private static SocketIO socketIO;
    /**
     * Only one listener is held; a later setListener call replaces the earlier one.
     */
    private MessageListener listener;

    private WebSocket(Context context) {
        initSocket(context);
    }

    public void initSocket(Context context) {
        // Disconnecting first keeps the previous connection from staying open once the field is
        // overwritten.
        if (socketIO != null) {
            socketIO.disconnect();
        }
        String cookie = Apps.userConfig.getString("cookie");
        try {
            socketIO = new SocketIO("http://socket.example:80");
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // The Cookie header is added only when a cookie has been saved; otherwise the connection
        // is made without it.
        if (!TextUtils.isEmpty(cookie)) {
            socketIO.addHeader("Cookie", cookie);
        }
        socketIO.connect(new IOCallback() {
            @Override
            public void onMessage(JSONObject json, IOAcknowledge ack) {
                Logger.i(TAG,"接收:"+json.toString());
            }

            @Override
            public void onMessage(String data, IOAcknowledge ack) {
                Logger.i(TAG,"接收:"+data);
            }

            @Override
            public void onError(SocketIOException socketIOException) {
                Logger.i(TAG,"错误:"+socketIOException.toString());
                Logger.i(TAG,"错误:"+socketIOException.getMessage()+" "+socketIOException.getCause());
                socketIOException.printStackTrace();
            }

            @Override
            public void onDisconnect() {
                Logger.i(TAG,"断开");
            }

            @Override
            public void onConnect() {
                Logger.i(TAG,"己连接");
            }

            @Override
            public void on(String event, IOAcknowledge ack, Object... args) {
                // Only the first event argument is read, as a string, and passed on.
                Logger.i(TAG,"信息:"+args[0].toString());
                String data = args[0].toString();
                if (listener != null) {
                    listener.onMessage(event, data);
                }
                // This check runs after the listener call, so the listener sees a FRIEND event
                // before the contact store is updated.
                if (EmitType.FRIEND.equals(event)) {
                    Contacts contact= JsonUtils.getObject(data, Contacts.class);
                    // The contact is stored only when parsing yields an object, and the update is
                    // keyed by its fid.
                    if(contact!=null){//更新联系人列表
                        HzPlatform.getBeanFactory().getBean(IContactEngine.class).updateContactByFid(contact.getFid(),contact);
                    }
                }
            }
        });
    }


    /**
     * Builds a payload from a fresh id from HashUtils.getTalkID, the caller-chosen key idType
     * mapped to id, and the text. For SEND_MESSAGE it also adds the current user's name and cover.
     */
    public void sendTalkMessage(String event,String idType, String id, String msg) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(EmitParams.ID, String.valueOf(HashUtils.getTalkID()));
        params.put(idType, id);
        params.put(EmitParams.MESSAGE_CONTENT, msg);
        if(event.equals(EmitType.SEND_MESSAGE)){
            params.put(EmitParams.SEND_NAME, BaseActivity.application.user.getName());
            params.put(EmitParams.SEND_COVER, BaseActivity.application.user.getCover());
        }
        String message=JsonUtils.fromHashMap(params);
        Logger.i(TAG, "发送消息"+message+" 当前连接状态:" + socketIO.isConnected());
        socketIO.emit(event, message);
    }

    public void sendMessage(String event, HashMap<String, Object> param) {
        // Null or empty maps are dropped, so nothing is emitted for them.
        if (param != null && param.size() > 0) {
            socketIO.emit(event, JsonUtils.fromHashMap(param));
        }
    }

    /**
     * Double-checked creation: the context is used only on the first call, and later calls return
     * the existing instance whatever context they pass.
     */
    public static WebSocket getInstance(Context context) {
        if (socket == null) {
            synchronized (WebSocket.class) {
                if (socket == null) {
                    socket = new WebSocket(context);
                }
            }
        }
        return socket;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        void onMessage(String event, String data);
    }

    public boolean isConnect(){
        return socketIO.isConnected();
    }

    public void reConnect(){
        // The state is logged right after reconnect returns.
        socketIO.reconnect();
        Logger.i(TAG,"重连后"+socketIO.isConnected());
    }

    public void destroy(){
        // Only disconnects; the instance stays, and initSocket can connect it again.
        socketIO.disconnect();
    }
}
