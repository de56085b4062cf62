/*
 * Holds HTML markup together with the Rubric it belongs to.
 */
package ru.cyneza.geo.models.advertisment.position.portal;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.news.models.Rubric;

/**
 * Sponsor HTML shown in one news rubric.
 */
@Entity
public class NewsRubricBannerPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Optional in the mapping, so a position may have no rubric.
     */
    @ManyToOne
    private Rubric rubric;

    /**
     * Lob with TextType maps to an unbounded text column, and the markup is stored as given, since
     * nothing here checks it.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String html;

    public Rubric getRubric() {
        return rubric;
    }

    public void setRubric(Rubric rubric) {
        this.rubric = rubric;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
