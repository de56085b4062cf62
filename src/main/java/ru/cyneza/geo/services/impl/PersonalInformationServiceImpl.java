/*
 * Looks up personal information records through PersonalInformationDao and saves them through the
 * generic DAO inside a transaction.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import java.util.List;

import ru.cyneza.geo.dao.PersonalInformationDao;
import ru.cyneza.geo.models.personalinfo.PersonalInformation;
import ru.cyneza.geo.services.PersonalInformationService;

public class PersonalInformationServiceImpl implements PersonalInformationService {
    private DaoManager daoManager;

    public PersonalInformationServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public List<PersonalInformation> getRecordsWithChanges() {
        return daoManager.getDao(PersonalInformationDao.class).getRecordsWithChanges();
    }

    @Override
    public PersonalInformation getByPersonId(long personId) {
        return daoManager.getDao(PersonalInformationDao.class).getByPersonId(personId);
    }

    @Override
    @Transactional
    public void save(PersonalInformation personalInformation) {
        daoManager.getGenericDao().save(personalInformation);
    }

    @Override
    public void saveChanges(PersonalInformation personalInformation) {

    }
}
