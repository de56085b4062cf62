/*
 * Contact subclass overriding getType to always return the fixed code "skype" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A Skype name.
 */
@Entity
public class SkypeContact extends Contact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "skype";
    }
}
