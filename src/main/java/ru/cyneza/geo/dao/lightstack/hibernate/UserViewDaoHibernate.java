/*
 * Counts how many view records point at a given viewable subject. It uses a Hibernate Criteria row
 * count over the view entity class that the subject itself reports.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import ru.cyneza.geo.dao.lightstack.UserViewDao;
import ru.cyneza.geo.models.social.UserView;
import ru.cyneza.geo.models.social.Viewable;

public class UserViewDaoHibernate extends DaoHibernate<Long, UserView> implements UserViewDao {
    public Class<UserView> getPersitentClass() {
        return UserView.class;
    }

    @Override
    public int findViewsCount(Viewable<?> viewable) {
        // The count comes from the entity class the viewable names, not from UserView. The
        // rowCount projection is cast through Number because its concrete type is a Long.
        return ((Number)createCriteria(viewable.getUserViewClass())
                .add(Restrictions.eq("subject", viewable)).setProjection(Projections.rowCount()).uniqueResult()).intValue();
    }
}
