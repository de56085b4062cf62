/*
 * Entity describing a kind of transport by display name, typeKey and sortPriority, and printing as
 * its name.
 */
package ru.cyneza.geo.models.routing2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Вид транспорта, e.g. bus or tram: its name, a key naming the kind ("bus") and the position in
 * which station cards list it (lower first).
 */
@Entity
public class TransportType extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    private String typeKey;

    /**
     * Defaults to 0 for a new type; types with equal priorities have no order between them defined
     * here.
     */
    private int sortPriority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public void setSortPriority(int sortPriority) {
        this.sortPriority = sortPriority;
    }

    @Override
    public String toString() {
        // Returns null until a name is set.
        return name;
    }
}
