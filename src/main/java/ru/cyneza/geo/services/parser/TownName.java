/*
 * A town name with an optional type, used as a value: equals and hashCode both use the name and
 * the type, and each of them may be null.
 */
package ru.cyneza.geo.services.parser;

import ru.cyneza.geo.models.geoobject.TownType;

/**
 * A town's name with its type; equal when both are.
 */
public class TownName {

    private String name;
    private TownType townType;

    public TownName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TownType getTownType() {
        return townType;
    }

    public void setTownType(TownType townType) {
        this.townType = townType;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(obj instanceof TownName)) {
            return false;
        }
        TownName other = (TownName) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (townType == null ? other.townType == null : townType.equals(other.townType));
    }

    @Override
    public int hashCode() {
        // Both fields are mutable and both feed the hash, so change neither while the object sits
        // in a hash set or map. A null name with a null type hashes to 0.
        return (name == null ? 0 : name.hashCode()) * 31 + (townType == null ? 0 : townType.hashCode());
    }
}
