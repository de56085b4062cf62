/*
 * Entity of locale_towntype keyed by (id, locale) through LocaleId; one row per town type and
 * language, holding just the localized name.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.EntityBean;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The name of a town type in one locale (a language tag such as "ru-RU"); id is the id of the
 * object it names.
 */
@Entity
@Table(name = "locale_towntype")
@IdClass(LocaleId.class)
public class LocaleTownType implements EntityBean<Long> {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    @Id
    private String locale;

    private String name;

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
