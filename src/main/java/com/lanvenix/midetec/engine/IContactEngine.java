/*
 * Declares lookups of Contacts in full, by tid, or by a user id and friend uid, together with
 * deletion and update by friend uid.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.Contacts;

import java.util.List;

public interface IContactEngine {
    List<Contacts> getAllContacts();

    List<Contacts> getContactsByTid(String tid);

    Contacts getContactsByUidAndFid(String userId, String frienduid);

    boolean deleteContact(Contacts contacts);

    void updateContactByFid(String frienduid, Contacts contacts);
}
