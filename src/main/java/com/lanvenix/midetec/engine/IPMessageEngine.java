/*
 * Declares storing one PMessage, storing a list of them tied to a User and Contacts, and paging
 * the messages for an fid by offset and limit.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.PMessage;
import com.lanvenix.midetec.domain.User;

import java.util.List;

public interface IPMessageEngine {
    void addMessage(PMessage message);

    void addMessages(List<PMessage> messages, User user, Contacts contacts);

    List<PMessage> getMessageList(String fid, int offset, int limit);
}
