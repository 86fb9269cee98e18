/*
 * Lets a handler answer a received message with any arguments.
 */
package com.lanvenix.midetec.network.websocket.io;

public interface IOAcknowledge {	

	public void ack(Object ... args);

}
