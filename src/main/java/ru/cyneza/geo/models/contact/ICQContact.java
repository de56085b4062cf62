/*
 * Contact subclass overriding getType to always return the fixed code "icq" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * An ICQ number.
 */
@Entity
public class ICQContact extends Contact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "icq";
    }
}
