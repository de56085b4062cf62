/*
 * Contact subclass overriding getType to always return the fixed code "web" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A web site address.
 */
@Entity
public class WebPageContact extends Contact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "web";
    }
}
