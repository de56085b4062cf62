package ru.cyneza.geo.models.social;

/**
 * Something whose views are counted as UserView entities of getUserViewClass() with this as subject.
 */
public interface Viewable<T extends UserView> {

    Long getId();

    Class<T> getUserViewClass();

    long getViewsCount();

    void setViewsCount(long viewsCount);
}
