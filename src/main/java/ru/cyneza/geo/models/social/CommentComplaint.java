/*
 * Entity recording one complaint against a comment. The comment is referenced loosely by class
 * name and id instead of an association, so one table serves every Comment subclass. It registers
 * the same created-at listener as Comment, and nothing in this class sets createdAt.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * A complaint about a comment, for the moderators: the comment (its entity name and id), the page
 * it was seen on, the text and the user (null when anonymous).
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class CommentComplaint extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    /**
     * Free text with no foreign key, so nothing in the mapping ties the row to an existing
     * comment. It identifies the comment only together with commentId.
     */
    private String commentClass;

    private Long commentId;

    /**
     * Stored as given; unlike ShortLink.url it has no widened column length.
     */
    private String url;

    /**
     * Unbounded text through Hibernate's text type, like Comment.text.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    /**
     * Nullable many-to-one link, so a complaint can be saved without a user.
     */
    @ManyToOne
    private User user;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public String getCommentClass() {
        return commentClass;
    }

    public void setCommentClass(String commentClass) {
        this.commentClass = commentClass;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
