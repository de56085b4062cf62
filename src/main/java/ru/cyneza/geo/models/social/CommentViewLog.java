/*
 * Entity holding, per user and per subject, the moment comments were last checked. The subject is
 * named by the clazz and commentId pair rather than by a mapped relation.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.User;

/**
 * When the user last looked for new comments on a subject: clazz is the simple class name of the
 * Commentable, commentId its id.
 */
@Entity
public class CommentViewLog extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Plain text paired with commentId; no foreign key links either field to an entity.
     */
    private String clazz;

    private Long commentId;

    /**
     * optional = false makes the persistence provider reject a log row without a user.
     */
    @ManyToOne(optional = false)
    private User user;

    /**
     * Timestamp precision keeps the time of day, so comparisons with comment creation times are
     * not cut to whole days.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastDate;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }
}
