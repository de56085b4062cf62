/*
 * Creates comments and complaints on the comments of a commentable subject, and stores each one
 * through the DAO manager's generic DAO. Both paths look a comment up with findComment. That
 * method turns a missing id, or an id whose comment belongs to another subject, into a 404, so
 * nothing is saved for a bad id. createComment lets the subject build a comment of its own comment
 * class, links an optional parent, saves the comment and then tells the listener.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.utils.HttpException;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.CommentComplaint;
import ru.cyneza.geo.models.social.Commentable;
import ru.cyneza.geo.services.CommentListener;
import ru.cyneza.geo.services.CommentService;

/**
 * Saves through the request's DaoManager; the caller commits. The CommentListener is told of each
 * new comment.
 */
public class CommentServiceImpl implements CommentService {

    private final DaoManager daoManager;

    private final CommentListener commentListener;

    public CommentServiceImpl(DaoManager daoManager, CommentListener commentListener) {
        this.daoManager = daoManager;
        this.commentListener = commentListener;
    }

    @Override
    public void complain(Commentable subject, Long commentId, String url, String text, User user) {
        Comment comment = findComment(subject, commentId);
        CommentComplaint complaint = new CommentComplaint();
        // The complaint points to the comment by simple class name plus id rather than by an
        // object reference, so one complaint type covers every comment class.
        complaint.setCommentClass(comment.getRealClass().getSimpleName());
        complaint.setCommentId(comment.getId());
        complaint.setUrl(url);
        complaint.setText(text);
        complaint.setUser(user);
        daoManager.getGenericDao().save(complaint);
    }

    @Override
    public Comment createComment(String text, User user, String anonAuthor, Long parentCommentId, Commentable subject) {
        Comment comment = subject.newComment();
        comment.setText(text);
        comment.setUser(user);
        // The anonymous author name is kept only when there is no user; when a user is given it is
        // dropped.
        if (user == null) {
            comment.setAnonAuthor(anonAuthor);
        }
        if (parentCommentId != null) {
            // The parent is checked against the same subject, so a reply can't point to a comment
            // under another subject, and the 404 comes before anything is saved.
            comment.setParentId(findComment(subject, parentCommentId).getId());
        }
        daoManager.getGenericDao().save(comment);
        // The listener hears of the comment only after save has returned.
        commentListener.addComment(subject, comment);
        return comment;
    }

    /**
     * The comment of the subject with that id; 404 when the subject has none.
     */
    private Comment findComment(Commentable subject, Long commentId) {
        Comment comment = daoManager.getGenericDao().findById(subject.getCommentClass(), commentId);
        // A comment of another subject gets the same answer as a missing one, so the caller sees
        // no difference between the two.
        if (comment == null || !subject.getId().equals(comment.getSubject().getId())) {
            throw new HttpException(404);
        }
        return comment;
    }
}
