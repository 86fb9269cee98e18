/*
 * Declares adding one or many ThreadMessage objects and paging the messages for a tid by offset
 * and limit.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.ThreadMessage;

import java.util.List;

public interface IThreadMessageEngine {
    void addMessage(ThreadMessage threadMessage);

    void addMessages(List<ThreadMessage> threadMessages);

    List<ThreadMessage> getMessageList(String tid, int offset, int limit);
}
