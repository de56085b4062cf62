/*
 * Entity for one portal menu entry: a title and URL placed by positionOrder, optionally limited to
 * a single branch through a nullable many-to-one link.
 */
package ru.cyneza.geo.models.portal;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.RSBranch;

/**
 * An item of the portal menu; one without a branch is shown in every branch.
 */
@Entity
public class PortalMenu extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private RSBranch branch;

    /**
     * Plain int defaulting to 0; nothing here keeps positions unique, so two items can share a
     * place.
     */
    private int positionOrder;

    private String title;

    /**
     * Stored as given, with no check that it is absolute or well-formed.
     */
    private String url;

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public int getPositionOrder() {
        return positionOrder;
    }

    public void setPositionOrder(int positionOrder) {
        this.positionOrder = positionOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
