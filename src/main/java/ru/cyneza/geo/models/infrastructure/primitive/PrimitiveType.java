/*
 * Lookup entity for a kind of primitive, holding a code and a display name. Primitive links to it
 * through column type_id. Nothing here makes the code unique.
 */
package ru.cyneza.geo.models.infrastructure.primitive;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * The kind of a map primitive: a code and a display name.
 */
@Entity
public class PrimitiveType extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String code;

    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
