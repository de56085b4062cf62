/*
 * Counts organizations, employee pages, websites and phone numbers for a branch. Each count passes
 * the branch's town ids to the matching DAO count query through the shared DaoManager, so every
 * figure covers only the towns the branch reports.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.dao.ContactsDao;
import ru.cyneza.geo.dao.EmployeeDao;
import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.OrganizationsStatisticService;

public class OrganizationsStatisticServiceImpl implements OrganizationsStatisticService {
    private DaoManager daoManager;

    public OrganizationsStatisticServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public long getOrganizationsCount(RSBranch branch) {
        return daoManager.getDao(OrganizationDao.class).getOrganizationCount(branch.getTownsIds());
    }

    @Override
    public long getPersonalPagesCount(RSBranch branch) {
        return daoManager.getDao(EmployeeDao.class).getEmployeeCount(branch.getTownsIds());
    }

    @Override
    public long getSitesCount(RSBranch branch) {
        return daoManager.getDao(ContactsDao.class).getSiteCount(branch.getTownsIds());
    }

    @Override
    public long getTelephonesCount(RSBranch branch) {
        return daoManager.getDao(ContactsDao.class).getPhonesCount(branch.getTownsIds());
    }

}
