/*
 * Receives connection events: plain and JSON messages, errors, connect, disconnect, and named
 * events with their arguments and an acknowledger.
 */
package com.lanvenix.midetec.network.websocket.io;

import org.json.JSONObject;

public interface IOCallback {

	void onMessage(JSONObject json, IOAcknowledge ack);
	void onMessage(String data, IOAcknowledge ack);
	
	void onError(SocketIOException socketIOException);
	
	void onDisconnect();
	void onConnect();
	
	void on(String event, IOAcknowledge ack, Object ... args);

}
