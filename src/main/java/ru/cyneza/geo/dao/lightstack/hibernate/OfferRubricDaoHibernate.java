/*
 * Reads offer rubrics through Hibernate in two lists: rubrics that have at least one offer, and
 * all rubrics sorted by name.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import ru.cyneza.geo.dao.lightstack.OfferRubricDao;
import ru.cyneza.geo.models.market.OfferRubric;

public class OfferRubricDaoHibernate extends DaoHibernate<Long, OfferRubric> implements OfferRubricDao {

    public Class<OfferRubric> getPersitentClass() {
        return OfferRubric.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<OfferRubric> getNotCustomRubricWithGoods() {
        // Keeps only rubrics whose offers collection is non-empty, in no set order.
        return createCriteria().add(Restrictions.isNotEmpty("offers")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<OfferRubric> getAllSortedRubrics() {
        Criteria criteria = createCriteria(OfferRubric.class);
        // Ascending by name, so the result is alphabetical as the database collates it.
        criteria.addOrder(Order.asc("name"));
        return criteria.list();
    }
}
