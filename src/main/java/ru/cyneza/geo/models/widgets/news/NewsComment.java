/*
 * Comment subclass with its own joined table holding the link to the news item.
 */
package ru.cyneza.geo.models.widgets.news;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

/**
 * A comment on a news item.
 */
@Entity
public class NewsComment extends Comment {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private NewsInformation subject;

    @Override
    public NewsInformation getSubject() {
        return subject;
    }

    @Override
    public void setSubject(Commentable subject) {
        // Any other Commentable fails with ClassCastException; NewsInformation.newComment always
        // passes itself.
        this.subject = (NewsInformation) subject;
    }
}
