/*
 * Declares persistence access for people, adding a lookup by mobile phone and a per-person
 * user-terms update.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.Person;

public interface PersonDao extends Dao<Long, Person> {
    Person findByMobilePhone(String mobilePhone);

    void setUserTerms(Long personId);
}
