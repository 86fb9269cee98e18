/*
 * Declares looking up ThreadContacts by tid and adding a list of them.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.ThreadContacts;

import java.util.List;

public interface IThreadContactsEngine {
    List<ThreadContacts> getThreadContactsByTid(String tid);

    void addThreadContacts(List<ThreadContacts> threadContacts);
}
