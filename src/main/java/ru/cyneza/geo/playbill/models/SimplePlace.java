/*
 * A place known only by its name and an optional town: it reports itself as simple and gives its
 * own name as its type name.
 */
package ru.cyneza.geo.playbill.models;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.Town;

/**
 * A place known only by its name and town, not by an organization card.
 */
@Entity
public class SimplePlace extends Place {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Town town;

    @Override
    public boolean isSimple() {
        return true;
    }

    /**
     * Returns the place's own name where Place expects a type name.
     */
    @Override
    protected String getTypeName() {
        return getName();
    }

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }
}
