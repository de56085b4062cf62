/*
 * Persistent header of a comment thread tied to a subject only by that subject's id, with a url
 * and a flag for whether new comments may be typed. getInstance builds an unsaved thread carrying
 * just the subject id, so url stays null and canType false until they are set.
 */
package ru.cyneza.geo.models.comments;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * The comment thread of one subject (organization, news, event...), keyed by the subject id.
 */
@Entity
public class ThemeComments extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A plain id in column subjectid, not a relation, so one thread table serves subjects of any
     * entity kind.
     */
    @Column(name = "subjectid")
    private Long subjectId;

    private String url;

    private boolean canType;

    public static ThemeComments getInstance(Long subjectId) {
        ThemeComments result = new ThemeComments();
        result.setSubjectId(subjectId);
        return result;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCanType() {
        return canType;
    }

    public void setCanType(boolean canType) {
        this.canType = canType;
    }
}
