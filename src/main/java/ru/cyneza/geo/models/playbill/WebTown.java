/*
 * Entity for one town site of the portal, holding its Town link, a key, an enabled flag, its
 * position in the town list, its subdomain and an optional map extent.
 */
package ru.cyneza.geo.models.playbill;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.Town;

/**
 * A town the portal has a site for, with its key (subdomain) and place in the town list.
 */
@Entity
public class WebTown extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Town town;

    /**
     * Kept apart from domainName; both are plain strings, and nothing here ties one to the other.
     */
    private String key;

    private boolean enabled;

    /**
     * Primitive int, so it is 0 on a new object until set.
     */
    private int position;

    /** Subdomain of the town's site, e.g. "nvkz" for nvkz.cyneza.localhost. */
    private String domainName;

    /**
     * Embedded extent that may be null, so callers must check it before reading centre coordinates
     * from it.
     */
    @Embedded
    private MapInfo mapInfo;

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }
}
