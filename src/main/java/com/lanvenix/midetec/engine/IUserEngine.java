/*
 * Declares listing all User objects, adding or updating one, and finding one by its id.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.User;

import java.util.List;

public interface IUserEngine {
    List<User> getAllUser();

    void addOrUpdateUser(User user);

    User getUserById(String userId);
}
