package ru.cyneza.geo.models.social;

/**
 * Something whose views are counted as UserView entities of getUserViewClass() with this as subject;
 * K is the type of its id.
 */
public interface Viewable<K> {

    Long getId();

    Class<? extends UserView> getUserViewClass();

    long getViewsCount();

    void setViewsCount(long viewsCount);
}
