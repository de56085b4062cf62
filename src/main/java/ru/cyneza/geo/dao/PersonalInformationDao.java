/*
 * Data access for PersonalInformation over the daosupport Dao keyed by Long, adding the records
 * with changes and lookup by person id.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.personalinfo.PersonalInformation;

public interface PersonalInformationDao extends Dao<Long, PersonalInformation> {

    List<PersonalInformation> getRecordsWithChanges();
    PersonalInformation getByPersonId(long personId);
}
