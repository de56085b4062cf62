/*
 * Contact subclass overriding getType to always return the fixed code "jabber" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A Jabber address.
 */
@Entity
public class JabberContact extends Contact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "jabber";
    }
}
