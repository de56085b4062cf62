/*
 * Hibernate-backed DAO for bank exchange currency records that fetches one record for banks
 * located in a given town.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.lightstack.BankExchangeCurrencyDao;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.plugin.currency.BankExchangeCurrency;

public class BankExchangeDaoHibernate extends DaoHibernate<Long, BankExchangeCurrency> implements BankExchangeCurrencyDao{


    public Class<BankExchangeCurrency> getPersitentClass() {
        return BankExchangeCurrency.class;
    }



    @Override
    public BankExchangeCurrency findFirstForTown(Town town) {
        // Joins each currency record to the Organization whose id equals its bankId and keeps
        // those whose building is in the town. Ordering by first descending with a one-row limit
        // means at most one record comes back.
        return firstOrNull(createReadQuery("select c from BankExchangeCurrency c, Organization o where c.bankId=o.id and o.building.town=:town order by first desc")
                .setParameter("town", town)
                .setMaxResults(1)
                .getResultList() );
    }
}
