/*
 * Phone contact subclass overriding getType to always return the fixed code "mobile" for this
 * kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A mobile telephone number.
 */
@Entity
public class MobilePhoneContact extends PhoneContact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "mobile";
    }
}
