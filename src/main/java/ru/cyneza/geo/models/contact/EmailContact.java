/*
 * Contact subclass overriding getType to always return the fixed code "email", telling it apart.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * An e-mail address.
 */
@Entity
public class EmailContact extends Contact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "email";
    }
}
