/*
 * Persistent holder of one regular expression used as a mask for contact values. Nothing here
 * compiles or applies it, so an invalid pattern only shows where it is used.
 */
package ru.cyneza.geo.models.contact;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * An input mask for contact values: a regular expression a phone number must match.
 */
@Entity
public class ContactMask extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String regex;

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }
}
