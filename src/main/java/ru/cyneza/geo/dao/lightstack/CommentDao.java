/*
 * Declares comment lookups by parent class and id, by user, and by entity name and id. It also
 * declares a count per subject and a lookup of the comments not read since a date.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

public interface CommentDao extends Dao<Long, Comment> {

    List<Comment> findChildren(Class<?> clazz, long parentId);
    Integer getCommentsCount(Commentable subject);
    Comment getComment(String commentEntity, Long commentId);
    List<Comment> findByUser(Long userId);
    List<Comment> findNotRead(Commentable subject, Date lastDate);
}
