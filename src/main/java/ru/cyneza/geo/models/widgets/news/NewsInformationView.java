/*
 * Records one user's view of a news item as a UserView entity whose required subject is a
 * NewsInformation.
 */
package ru.cyneza.geo.models.widgets.news;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.social.UserView;
import ru.cyneza.geo.models.social.Viewable;

/**
 * A view of a news item.
 */
@Entity
public class NewsInformationView extends UserView {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private NewsInformation subject;

    public NewsInformation getSubject() {
        return subject;
    }

    public void setSubject(NewsInformation subject) {
        this.subject = subject;
    }

    /**
     * Generic setter reached through UserView; the cast throws ClassCastException if any non-news
     * Viewable is passed.
     */
    @Override
    public void setSubject(Viewable<?> subject) {
        this.subject = (NewsInformation) subject;
    }
}
