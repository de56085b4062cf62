/*
 * Abstract base entity for comments. The common columns sit in one table, and each subclass adds
 * its own joined table holding the subject association. A new comment is tied to its subject
 * through initializeComment, which calls the subclass's setSubject. Replies are linked by the
 * plain parentId value rather than by a mapped relation. CreatedAtEntityListener is registered for
 * lifecycle events, and this class itself never sets createdAt.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * A comment on a Commentable. Each kind of subject has its own subclass (and table) that maps the
 * subject; parentId points at the comment this one answers.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@EntityListeners(CreatedAtEntityListener.class)
public abstract class Comment extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * Mapped with Hibernate's text type, so the column is not held to a varchar length.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    @ManyToOne
    private User user;

    /**
     * A bare id, not an association: loading a comment never loads its parent, and nothing in the
     * mapping checks that the id exists or belongs to the same subject.
     */
    @Column(name = "parent_id")
    private Long parentId;

    /**
     * Independent of user; nothing here requires exactly one of the two to be set.
     */
    private String anonAuthor;

    private String reason;

    /**
     * Ties a new comment to its subject and returns it.
     */
    public static Comment initializeComment(Comment comment, Commentable subject) {
        // Delegates to the subclass, which casts the subject to its own type, so a subject of the
        // wrong kind fails with ClassCastException. The same object is returned for chaining, as
        // NewsInformation.newComment does.
        comment.setSubject(subject);
        return comment;
    }

    public abstract Commentable getSubject();

    public abstract void setSubject(Commentable subject);

    /**
     * The mapped class of this comment, also when it is reached through a lazy proxy.
     */
    public Class<? extends Comment> getRealClass() {
        // On a subclass instance this yields the subclass, e.g. NewsComment, never the abstract
        // Comment.
        return getClass();
    }

    public boolean isRoot() {
        // True only for a null parent id; any non-null id makes the comment a reply, whether or
        // not that row exists.
        return parentId == null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getAnonAuthor() {
        return anonAuthor;
    }

    public void setAnonAuthor(String anonAuthor) {
        this.anonAuthor = anonAuthor;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
