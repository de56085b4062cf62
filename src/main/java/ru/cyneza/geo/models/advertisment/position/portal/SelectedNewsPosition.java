/*
 * Points a position at one news item, a Tiding row.
 */
package ru.cyneza.geo.models.advertisment.position.portal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.news.models.Tiding;

/**
 * A news item a branch shows first on the portal.
 */
@Entity
public class SelectedNewsPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Optional in the mapping; because the link is many-to-one, several positions may point to the
     * same news item.
     */
    @ManyToOne
    private Tiding news;

    public Tiding getNews() {
        return news;
    }

    public void setNews(Tiding news) {
        this.news = news;
    }
}
