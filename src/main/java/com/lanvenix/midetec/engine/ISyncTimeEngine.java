/*
 * Declares reading and updating stored sync times, one for updated books and one for each SyncBase
 * subclass, plus setUserSyncTime for a User.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.domain.User;

public interface ISyncTimeEngine {
    long getSyncUpdateBookTime();

    void setUserSyncTime(User user);

    void updateSyncUpdateBookTime(long syncTimeMillis);

    void updateSyncTime(Class<? extends SyncBase> e, long syncTimeMillis);

}
