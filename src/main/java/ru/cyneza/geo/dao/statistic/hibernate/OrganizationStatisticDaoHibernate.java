/*
 * Binds the generic DaoHibernate base to OrganizationStatistic by supplying the entity class; it
 * adds no queries beyond the inherited ones.
 */
package ru.cyneza.geo.dao.statistic.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.statistic.OrganizationStatisticDao;
import ru.cyneza.geo.models.OrganizationStatistic;

public class OrganizationStatisticDaoHibernate extends DaoHibernate<Long, OrganizationStatistic> implements OrganizationStatisticDao
{
    public Class<OrganizationStatistic> getPersitentClass() {
        return OrganizationStatistic.class;
    }
}
