/*
 * Abstract entity shared by the fax, mobile, landline and SIP contact subclasses.
 */
package ru.cyneza.geo.models.contact;

import javax.persistence.Entity;

/**
 * Base of the contacts that are telephone numbers.
 */
@Entity
public abstract class PhoneContact extends Contact {

    private static final long serialVersionUID = 1L;
}
