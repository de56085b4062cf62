package ru.cyneza.geo.services;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

/**
 * Adding comments to a Commentable and complaints about them.
 */
public interface CommentService {

    /**
     * Saves the complaint of the user (null when anonymous) about the comment commentId of the
     * subject, seen on the page url.
     */
    void complain(Commentable subject, Long commentId, String url, String text, User user);

    /**
     * Saves a new comment on the subject, from the user or, when user is null, from the anonymous
     * author; parentCommentId is the comment it answers (null for a root comment).
     */
    Comment createComment(String text, User user, String anonAuthor, Long parentCommentId, Commentable subject);
}
