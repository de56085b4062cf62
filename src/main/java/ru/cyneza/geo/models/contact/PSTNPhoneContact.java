/*
 * Phone contact subclass overriding getType to always return the fixed code "pstn" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A landline telephone number.
 */
@Entity
public class PSTNPhoneContact extends PhoneContact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "pstn";
    }
}
