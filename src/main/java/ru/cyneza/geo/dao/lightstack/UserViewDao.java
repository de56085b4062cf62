/*
 * Declares a count of views for any Viewable, returned as an int.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.social.UserView;
import ru.cyneza.geo.models.social.Viewable;

public interface UserViewDao extends Dao<Long, UserView> {

    int findViewsCount(Viewable<?> viewable);
}
