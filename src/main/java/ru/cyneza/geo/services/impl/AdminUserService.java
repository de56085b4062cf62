/*
 * Tracks the logged-in admin through a userName session attribute and loads the matching User
 * through UserDao on demand. login and logout set or remove the attribute and drop the cached
 * user, so the next getCurrentUser looks it up again.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.session.LocalSessionDispatcher;

public class AdminUserService implements UserService {

    private static final String USER_NAME_KEY = "userName";
    
    private final DaoManager daoManager;
    private final LocalSessionDispatcher localSessionDispatcher;

    /**
     * Cached after the first successful lookup; a null result is looked up again on the next call.
     * login and logout clear it.
     */
    private User user;

    public AdminUserService(DaoManager daoManager, LocalSessionDispatcher localSessionDispatcher) {
        this.daoManager = daoManager;
        this.localSessionDispatcher = localSessionDispatcher;
    }

    @Override
    public User getCurrentUser() {
        if (user == null) {
            String login = getCurrentUserName();
            // With no name in the session the result is null and no DAO query is made.
            user = login == null? null: daoManager.getDao(UserDao.class).findByLogin(login);
        }
        return user;
    }

    @Override
    public boolean isLoggedIn() {
        // Depends only on the session attribute, so it is true even if findByLogin finds no user.
        return getCurrentUserName() != null;
    }

    @Override
    public String getCurrentUserName() {
        return localSessionDispatcher.<String>getAttribute(USER_NAME_KEY, null);
    }

    public void login(String username) {
        localSessionDispatcher.setAttribute(USER_NAME_KEY, username);
        user = null;
    }

    public void logout() {
        localSessionDispatcher.removeAttribute(USER_NAME_KEY);
        user = null;
    }

}
