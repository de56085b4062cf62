/*
 * Answers one remote call per branch: it loads the RSBranch by id and fills a BranchStatistic from
 * four counts, which an OrganizationsStatisticServiceImpl takes over the same DaoManager. Nothing
 * is kept between calls except the two factories.
 */
package ru.cyneza.geo.update.server;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerFactory;

import javax.persistence.EntityManagerFactory;

import ru.cyneza.geo.models.BranchStatistic;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.organization.BranchesStatisticService;
import ru.cyneza.geo.services.OrganizationsStatisticService;
import ru.cyneza.geo.services.impl.OrganizationsStatisticServiceImpl;

/**
 * Counts the catalogue of a branch's towns in the database, with a DaoManager of its own for
 * each call.
 */
public class BranchesStatisticServiceImpl implements BranchesStatisticService {
    private final DaoManagerFactory daoManagerFactory;
    private final EntityManagerFactory entityManagerFactory;

    public BranchesStatisticServiceImpl(DaoManagerFactory daoManagerFactory, EntityManagerFactory entityManagerFactory) {
        this.daoManagerFactory = daoManagerFactory;
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * An unknown branch is an IllegalArgumentException, which the client gets as a fault.
     */
    @Override
    public BranchStatistic getStatisticForBranch(Long branchId) {
        // A new EntityManager for every call, so calls share no persistence state; the finally
        // closes it even when the lookup or a count throws.
        DaoManager daoManager = daoManagerFactory.createDaoManager(entityManagerFactory.createEntityManager());
        try {
            RSBranch branch = daoManager.getGenericDao().findById(RSBranch.class, branchId);
            if (branch == null) {
                throw new IllegalArgumentException("No branch with id " + branchId);
            }
            // Built on this call's DaoManager, so the branch and the counts are read through the
            // one EntityManager.
            OrganizationsStatisticService statistic = new OrganizationsStatisticServiceImpl(daoManager);
            // The four counts go in this order: organizations, personal pages, sites, telephones.
            return new BranchStatistic(statistic.getOrganizationsCount(branch), statistic.getPersonalPagesCount(branch),
                    statistic.getSitesCount(branch), statistic.getTelephonesCount(branch));
        } finally {
            daoManager.close();
        }
    }
}
