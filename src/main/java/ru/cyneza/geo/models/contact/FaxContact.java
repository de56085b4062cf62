/*
 * Phone contact subclass overriding getType to always return the fixed code "fax" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A fax number.
 */
@Entity
public class FaxContact extends PhoneContact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "fax";
    }
}
