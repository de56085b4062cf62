/*
 * Contract for entities with counted views. The count is a plain value that implementers store
 * themselves, as Photo and NewsInformation do.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.EntityBean;

import java.io.Serializable;

/**
 * Something whose views are counted as UserView entities of getUserViewClass() with this as subject.
 */
public interface Viewable<K extends Serializable> extends EntityBean<K> {

    Class<? extends UserView> getUserViewClass();

    long getViewsCount();

    void setViewsCount(long viewsCount);
}
