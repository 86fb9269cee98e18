/*
 * Names the socket event types passed as the event argument to WebSocket's send methods.
 * SEND_MESSAGE makes sendTalkMessage add the sender's name and cover, and an incoming FRIEND event
 * refreshes a contact.
 */
package com.lanvenix.midetec.network.websocket;

/**
 * Description
 * socket send 消息类型
 */
public interface EmitType {
    String ENTRY_ADD = "entry.add";
    String ENTRY_UPDATE = "entry.mod";
    String ENTRY_REMOVE = "entry.rm";
    String ACTIVITY_ADD = "activity.add";
    String ACTIVITY_UPDATE = "activity.mod";
    String ACTIVITY_REMOVE = "activity.rm";
    String THREAD_LEAVE = "thread.leave";
    String THREAD_REMOVE = "thread.rm";
    String THREAD_ENTER = "thread.enter";
    String THREAD_READING_PROGRESS = "thread.reading.progress";
    String THREAD_SEND_MESSAGE = "thread.message.new";
    String THREAD_REMOVE_MESSAGE = "thread.message.rm";
    String BOOK_PROGRESS_UPDATE = "book.progress.mod";
    String BOOK_BOOKMARK_UPDATE = "book.bookmark.mod";
    String SEND_MESSAGE = "pmessage.new";
    /**
     * Compared against incoming event names in WebSocket, where its payload is parsed as a
     * contact.
     */
    String FRIEND = "friend";
}
