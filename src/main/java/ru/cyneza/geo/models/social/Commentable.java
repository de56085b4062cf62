/*
 * Implemented by NewsInformation, whose newComment returns a NewsComment already bound to it.
 */
package ru.cyneza.geo.models.social;

import java.util.List;

/**
 * Something users can comment on; its comments are entities of getCommentClass() whose subject is this.
 */
public interface Commentable {

    Long getId();

    Class<? extends Comment> getCommentClass();

    List<? extends Comment> getComments();

    Comment newComment();
}
