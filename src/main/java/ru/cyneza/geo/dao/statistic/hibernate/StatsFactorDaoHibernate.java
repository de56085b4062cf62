/*
 * Finds, for a given branch, the RSBranchStatsFactor whose validity period covers the current
 * date, on top of the generic DaoHibernate operations.
 */
package ru.cyneza.geo.dao.statistic.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Date;

import ru.cyneza.geo.dao.statistic.StatsFactorDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchStatsFactor;
import ru.cyneza.util.DateUtils;

public class StatsFactorDaoHibernate extends DaoHibernate<Long, RSBranchStatsFactor> implements StatsFactorDao
{
    public Class<RSBranchStatsFactor> getPersitentClass()
    {
        return RSBranchStatsFactor.class;
    }

    @Override
    public RSBranchStatsFactor getCurrentStatsFactor(RSBranch rsBranch)
    {
        final Date today = DateUtils.today();
        // between is inclusive at both ends, so a factor whose dateEnd is today still matches.
        // With no order by, setMaxResults(1) keeps an unspecified one of any overlapping periods,
        // and firstOrNull yields null when none covers today.
        return (RSBranchStatsFactor) firstOrNull(
                createReadQuery("from RSBranchStatsFactor where rsBranch.id = :rsBranchId and :today between dateBegin and dateEnd")
                        .setParameter("rsBranchId", rsBranch.getId())
                        .setParameter("today", today)
                        .setMaxResults(1)
                        .getResultList()
        );
    }
}
