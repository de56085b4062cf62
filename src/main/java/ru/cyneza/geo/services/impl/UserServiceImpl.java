package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.session.SessionProvider;

public class UserServiceImpl implements UserService
{
    private final DaoManager daoManager;
    private final SessionProvider sessionProvider;
    private User user;

    public UserServiceImpl(DaoManager daoManager, SessionProvider sessionProvider)
    {
        this.daoManager = daoManager;
        this.sessionProvider = sessionProvider;
    }

    /**
     * The user is looked up once and kept until the next login or logout; a null result, from no
     * login or no matching login, is looked up again on the next call.
     */
    @Override
    public User getCurrentUser()
    {
        if (this.user == null)
        {
            String login = getCurrentUserName();
            this.user = login == null ? null : daoManager.<UserDao>getDao(UserDao.class).findByLogin(login);
        }
        return this.user;
    }

    @Override
    public boolean isLoggedIn()
    {
        // Depends only on the session name, so it can be true even when no User with that login
        // exists.
        return getCurrentUserName() != null;
    }

    @Override
    public String getCurrentUserName()
    {
        return sessionProvider.<String>getSessionData("userName");
    }

    public void login(String username)
    {
        this.user = null;
        sessionProvider.createSession(username);
    }

    public void logout()
    {
        this.user = null;
        sessionProvider.destroySession();
    }

}
