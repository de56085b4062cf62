/*
 * Entity joining an organization to a SkinningTemplates skin; each row is one pairing made of two
 * many-to-one links.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * The page template (skin) chosen for an organization page.
 */
@Entity
public class OrgPageTemplate extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Many-to-one, so the mapping itself allows one organization to have several template rows.
     */
    @ManyToOne
    private AbstractOrganization abstractOrganization;

    /**
     * Any skin can be linked; this class does not compare the skin's organizationId with the
     * linked organization.
     */
    @ManyToOne
    private SkinningTemplates skin;

    public AbstractOrganization getAbstractOrganization() {
        return abstractOrganization;
    }

    public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
        this.abstractOrganization = abstractOrganization;
    }

    public SkinningTemplates getSkin() {
        return skin;
    }

    public void setSkin(SkinningTemplates skin) {
        this.skin = skin;
    }
}
