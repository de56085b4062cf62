/*
 * Declares user queries by search string, role, login and email, plus adding and removing a role
 * on a user.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;

public interface UserDao extends Dao<Long, User> {
    List<User> findUsers(String searchString);

    List<User> findWithRole(String role);

    /**
     * Login and email lookups return lists, so callers must handle zero or several matches.
     */
    List<User> findByLogin(String login);

    List<User> findByEmail(String email);

    void addRole(User user, Role role);

    void removeRole(User user, Role role);
}
