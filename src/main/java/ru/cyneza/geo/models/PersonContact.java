/*
 * Embeddable value holding an email address and a mobile phone, stored as columns of the entity
 * that embeds it.
 */
package ru.cyneza.geo.models;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class PersonContact implements Serializable {
    /**
     * Plain strings with no format check; the email and phone are stored as given.
     */
    private String email;

    private String mobilePhone;

    private static final long serialVersionUID = 1L;

    /**
     * Shared empty contact returned for persons that have none; it is never stored.
     */
    public static final PersonContact NULL = new PersonContact();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
