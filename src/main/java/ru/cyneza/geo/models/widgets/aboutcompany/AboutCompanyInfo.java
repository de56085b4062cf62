/*
 * Entity holding the about-company widget text for an organization. The link is many-to-one, so
 * the mapping itself allows several texts per organization.
 */
package ru.cyneza.geo.models.widgets.aboutcompany;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.AbstractOrganization;

/**
 * The "about company" widget text of an organization.
 */
@Entity
public class AboutCompanyInfo extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private AbstractOrganization abstractOrganization;

    /**
     * Mapped with Hibernate's text type, so the widget text has no varchar length limit.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    public AbstractOrganization getAbstractOrganization() {
        return abstractOrganization;
    }

    public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
        this.abstractOrganization = abstractOrganization;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
