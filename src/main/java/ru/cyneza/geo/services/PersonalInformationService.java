/*
 * Contract for persons' personal information: lookup by person id, two ways to save, and a list of
 * records that have changes.
 */
package ru.cyneza.geo.services;

import java.util.List;

import ru.cyneza.geo.models.personalinfo.PersonalInformation;

/**
 * Personal information of persons.
 */
public interface PersonalInformationService {

    List<PersonalInformation> getRecordsWithChanges();

    PersonalInformation getByPersonId(long personId);

    void save(PersonalInformation personalInformation);

    void saveChanges(PersonalInformation personalInformation);
}
