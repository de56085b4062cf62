/*
 * Persistent link row joining an organization, a geo object and a cover group type. One
 * organization can cover many objects, and the same object can sit in several groups. All three
 * links are plain many-to-one relations with no optional flag, so any of them may be null, and
 * nothing here stops the same triple from being stored twice.
 */
package ru.cyneza.geo.models.coverzone;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * A geo object an organization covers, within one group.
 */
@Entity
public class CoverObject extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    @ManyToOne
    private GeoObject geoObject;

    @ManyToOne
    private CoverGroupType groupType;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public CoverGroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(CoverGroupType groupType) {
        this.groupType = groupType;
    }
}
