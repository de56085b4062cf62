/*
 * Maps the locale_othereventtype table: one row gives the display name of an event type in one
 * locale.
 */
package ru.cyneza.geo.playbill.models;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The name of an event type (id of othereventtype) in one locale (a language tag such as "en-US").
 */
@Entity
@Table(name = "locale_othereventtype")
public class LocaleOtherEventType implements Serializable {
    @Id
    private Long id;

    private String locale;

    private String name;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
