/*
 * Supplies the weight added to an organization's aggregate view count for each counted view. It
 * follows the organization's abstract organization to its RS branch and asks StatsFactorDao for
 * that branch's current factor. When there is no branch, or no factor row, the weight is 1.0.
 */
package ru.cyneza.geo.services.statistic.impl;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.dao.statistic.StatsFactorDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchStatsFactor;
import ru.cyneza.geo.services.statistic.StatFactorsService;

public class StatFactorsServiceImpl implements StatFactorsService {

    private DaoManager daoManager;

    public StatFactorsServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public float getCurrentStatsFactor(Organization organization) {
        RSBranch rsBranch = organization.getAbstractOrganization().getRsBranch();

        if (rsBranch != null) {
            RSBranchStatsFactor rsBranchStatsFactor = daoManager.getDao(StatsFactorDao.class).getCurrentStatsFactor(rsBranch);
            if (rsBranchStatsFactor != null) {
                return rsBranchStatsFactor.getStatsFactor();
            }
        }
        //по умолчанию если не найдено значение в БД то ставим коэффициент единицу
        return 1.0f;
    }

}
