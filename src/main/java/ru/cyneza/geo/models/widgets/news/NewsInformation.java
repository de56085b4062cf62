/*
 * Entity for one news item that can be commented on and viewed. Comments are NewsComment rows that
 * own the link through their subject field, and newComment builds one already bound to this item.
 * Views are NewsInformationView rows, and the running total is kept in viewsCount. archive and
 * published are independent flags that this class only stores.
 */
package ru.cyneza.geo.models.widgets.news;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;
import ru.cyneza.geo.models.social.Viewable;

/**
 * A news item of a feed; archived items are kept but no longer listed, only published ones count
 * for the feed limits.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class NewsInformation extends EntityBeanSeq implements EntityWithCreatedAtDate, Commentable,
        Viewable<Long> {
    private static final long serialVersionUID = 1L;

    /**
     * Required, so the item cannot be persisted without a feed; its place in NewsFeed's list
     * follows from this field.
     */
    @ManyToOne(optional = false)
    private NewsFeed newsFeed;

    private String title;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * Both flags start false, so a new item is neither archived nor published.
     */
    private boolean archive;

    private boolean published;

    /** Views counted by the views service; null in rows written before it counted them. */
    private Long viewsCount;

    /**
     * Inverse side only: a comment joins this list in the database once its subject is this item,
     * not by being added here.
     */
    @OneToMany(mappedBy = "subject")
    private List<NewsComment> comments = CollectionFactory.newList();

    public Class<? extends Comment> getCommentClass() {
        return NewsComment.class;
    }

    public List<? extends Comment> getComments() {
        return comments;
    }

    public Comment newComment() {
        // The new comment is bound to this item but not added to comments, so getComments shows it
        // only after it is stored and reloaded.
        return Comment.initializeComment(new NewsComment(), this);
    }

    public Class<NewsInformationView> getUserViewClass() {
        return NewsInformationView.class;
    }

    public long getViewsCount() {
        // A null column reads as 0.
        return viewsCount == null ? 0 : viewsCount;
    }

    public void setViewsCount(long viewsCount) {
        // Primitive parameter, so this setter can never return the column to null.
        this.viewsCount = viewsCount;
    }

    public NewsFeed getNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(NewsFeed newsFeed) {
        this.newsFeed = newsFeed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }
}
