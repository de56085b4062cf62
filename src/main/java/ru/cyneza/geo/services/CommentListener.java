/*
 * Callback contract that receives the entity and the new comment when a comment is added.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

/**
 * Told of each comment added to an entity.
 */
public interface CommentListener {

    void addComment(Commentable entity, Comment comment);
}
