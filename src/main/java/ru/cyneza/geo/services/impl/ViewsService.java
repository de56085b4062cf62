/*
 * Declares how views of a viewable subject by users are counted, listed and removed.
 */
package ru.cyneza.geo.services.impl;

import java.util.List;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.UserView;
import ru.cyneza.geo.models.social.Viewable;

/**
 * Views of a subject by users.
 */
public interface ViewsService {

    /** Counts a view of the subject and returns its views count. */
    long view(Viewable<?> subject, User user);

    List<? extends UserView> getAllViews(Viewable<?> subject);

    void removeAllViews(Viewable<?> subject);
}
