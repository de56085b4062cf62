/*
 * Geo object subclass for a street. It links lazily to its town and eagerly to its street type,
 * and builds display names from both. getFullNameWithTown reuses getFullName and Town.getFullName,
 * so both names take the form abbreviation, dot, space, name.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A street of a town.
 */
@Entity
public class Street extends GeoObject {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    private Town town;

    /**
     * Joined through column streettype_id rather than the default column name.
     */
    @ManyToOne
    @JoinColumn(name = "streettype_id")
    private StreetType type;

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public StreetType getType() {
        return type;
    }

    public void setType(StreetType type) {
        this.type = type;
    }

    /**
     * The name with the abbreviated kind in front, e.g. "ул. Ленина"; just the name without a
     * kind.
     */
    public String getFullName() {
        // With no type the bare name is returned, so no stray ". " prefix appears.
        if (type == null) {
            return getName();
        }
        return type.getName() + ". " + getName();
    }

    /**
     * The full name followed by the town in brackets, e.g. "ул. Ленина (г. Новокузнецк)".
     */
    public String getFullNameWithTown() {
        if (town == null) {
            return getFullName();
        }
        // Calling town.getFullName() touches the lazy town, so this needs an open session if the
        // town is not yet loaded.
        return String.format("%s (%s)", getFullName(), town.getFullName());
    }
}
