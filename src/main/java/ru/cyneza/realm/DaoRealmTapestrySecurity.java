/*
 * Tapestry security realm that checks users against the database through a DaoManager, which each
 * public method builds from the two factories and closes in finally. Passwords are hashed by
 * SeamKeyGenerator over the lower-cased user name, and UserDao.checkUser compares the hash. An
 * in-memory map from login to locked flag is filled at construction and by refreshCache, and lets
 * locked() skip the database for users known to be unlocked. Role lookup adds direct child roles,
 * and a user holding the admin role receives every role.
 */
package ru.cyneza.realm;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerFactory;
import com.googlecode.tapestry5security.exceptions.UnknownAccountException;
import com.googlecode.tapestry5security.standalone.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManagerFactory;

import ru.cyneza.authentication.SeamKeyGenerator;
import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.models.BasicRoles;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;

/**
 * шаблон БРД с проверкой паролей по нашему алгоритму Seam
 *
 */
public class DaoRealmTapestrySecurity implements Realm {

    private final DaoManagerFactory daoManagerFactory;
    private final EntityManagerFactory entityManagerFactory;
    /**
     * This is a plain HashMap; refreshCache replaces it whole, and locked() also writes single
     * entries into it.
     */
    private Map<String, Boolean> userInfoCache;

    public DaoRealmTapestrySecurity(
            DaoManagerFactory daoManagerFactory,
            EntityManagerFactory entityManagerFactory) {

        this.daoManagerFactory = daoManagerFactory;
        this.entityManagerFactory = entityManagerFactory;
        // The cache is loaded right away, so construction needs a working database and locked()
        // never finds the map null.
        refreshCache();
    }

    public void refreshCache() {

    	DaoManager daoManager = createDaoManager();

    	try {

	        Map<String, Boolean> userInfo = new HashMap<String, Boolean>();
	        UserDao userDao = daoManager.getDao(UserDao.class);
	        List<User> users = userDao.findAll();

	        for (User user : users) {

	            userInfo.put(user.getLogin(), user.isLocked());
	        }

	        // The map is assigned only once it is fully built, so readers see either the old map
	        // or the complete new one.
	        userInfoCache = userInfo;

    	} finally {

    		daoManager.close();
    	}
    }

    @Override
    public boolean credentialMatch(String username, Object credential) throws UnknownAccountException {

    	DaoManager daoManager = createDaoManager();

    	try {

	        // A credential that is not a String throws ClassCastException, and a null username
	        // throws in generateHash.
	        String hash = generateHash(username, (String)credential);

	        UserDao userDao = daoManager.getDao(UserDao.class);

	        return userDao.checkUser(username, hash);

    	} finally {

    		daoManager.close();
    	}
    }

    public static String generateHash(String username, String password) {

        // Lower-casing the name makes logins differ only in case produce the same hash for the
        // same password.
        return new String((new SeamKeyGenerator()).hashPassword(username.toLowerCase(), password));
    }

    @Override
    public boolean exists(String username) {

        // Opens a separate DaoManager just for this lookup.
        return getUserFromDB(username) != null;
    }


    @Override
    public Set<String> getRoles(String username) throws UnknownAccountException {

    	DaoManager daoManager = createDaoManager();

    	try {

    		Set<String> result = Sets.newHashSet();
    		User userFromDB = getUserFromDB(username, daoManager);

			// An unknown user gets an empty set, not UnknownAccountException.
			if (userFromDB != null) {

    			for ( Role role : userFromDB.getRoles() ) {

	        		result.add(role.getName());

	        		// Only direct children are added; their own children are not followed.
	        		for ( Role ch : role.getChildrens() ) {
	        			result.add(ch.getName());
	        		}
	        	}

    			// Admin does all
    			if (result.contains(BasicRoles.ADMIN.getKey())) {

    				// Lists.transform returns a lazy view, and addAll reads it here while
    				// daoManager is still open.
    				result.addAll(Lists.transform(
    						daoManager.getGenericDao().findAll(Role.class),
    						new Function<Role, String>() {

								@Override
								public String apply(Role from) {

									return from.getName();
								}
							}
    				));
    			}
    		}

    		return result;

    	} finally {

    		daoManager.close();
    	}
    }


    @Override
    public boolean locked(String username) throws UnknownAccountException {

    	// The fast path applies only to users cached as unlocked. Such a user stays unlocked here
    	// until refreshCache runs, while cached locked users and unknown logins always query the
    	// database.
    	if (userInfoCache.containsKey(username) && !userInfoCache.get(username)) {

    		return false;
    	}

        User user = getUserFromDB(username);

        if (user == null) {

            throw new UnknownAccountException("User '" + username + "' not found");
        }

        // The entry is stored under the login from the database, which can differ in case from the
        // name that was asked.
        userInfoCache.put(user.getLogin(), user.isLocked());

        return user.isLocked();
    }

    //------------------------ Private Methods -----------------------//

    private User getUserFromDB(String username) {

    	DaoManager daoManager = createDaoManager();

    	try {

    		return getUserFromDB(username, daoManager);

    	} finally {

    		daoManager.close();
    	}
    }

    private User getUserFromDB(String username, DaoManager daoManager) {

    	return daoManager.getDao(UserDao.class).findByLogin(username);
    }

    private DaoManager createDaoManager() {

        return daoManagerFactory.createDaoManager(entityManagerFactory.createEntityManager());
    }
}
