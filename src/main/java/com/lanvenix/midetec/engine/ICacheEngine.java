/*
 * Declares reading the system contacts as TelContact objects and refreshing that list.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.TelContact;

import java.util.List;

public interface ICacheEngine {
    List<TelContact> getSystemContact();


    void refreshSystemContact();
}
