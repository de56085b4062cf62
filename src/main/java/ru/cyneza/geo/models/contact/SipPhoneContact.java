/*
 * Phone contact subclass overriding getType to always return the fixed code "sip" for this kind.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * A SIP telephone address.
 */
@Entity
public class SipPhoneContact extends PhoneContact {

    private static final long serialVersionUID = 1L;

    @Override
    public String getType() {
        return "sip";
    }
}
