package ru.cyneza.geo.models.playbill;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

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

    private String key;

    private boolean enabled;

    private int position;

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
}
