/*
 * Loads the advertisement positions of two kinds, selected news and news rubric banners, whose
 * order is active on a given date within a branch. Both queries share the ACTIVE where clause and
 * bind the same three parameters. The rubric query adds one more condition.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.AdvertismentPositionDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.models.advertisment.position.portal.NewsRubricBannerPosition;
import ru.cyneza.geo.models.advertisment.position.portal.SelectedNewsPosition;
import ru.cyneza.news.models.Rubric;

/**
 * Positions of active advertisement orders; an order belongs to the branch of its organization.
 */
public class AdvertismentPositionDaoHibernate extends DaoHibernate<Long, AdvertismentPosition> implements AdvertismentPositionDao {

    /**
     * The fragment is appended right after an entity aliased p, so every query that uses it must
     * name its alias p. BETWEEN includes both ends, so an order that starts or ends on date counts
     * as running then.
     */
    private static final String ACTIVE = " where p.order.status = :status and :date between p.order.startAt and p.order.endAt"
            + " and p.order.organization.abstractOrganization.rsBranch = :branch";

    public Class<AdvertismentPosition> getPersitentClass() {
        return AdvertismentPosition.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SelectedNewsPosition> findActiveSelectedNewsPosition(Date date, RSBranch branch) {
        return getEntityManager().createQuery("select p from SelectedNewsPosition p" + ACTIVE + " order by p.id")
                .setParameter("status", AdvertismentOrder.Status.ACTIVE).setParameter("date", date)
                .setParameter("branch", branch).getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NewsRubricBannerPosition> findActiveNewsRubricBannerPosition(Date date, RSBranch branch, Rubric rubric) {
        // The extra rubric condition is joined with and, so it narrows the ACTIVE rows rather than
        // widening them. Results are sorted by id, like the other query.
        return getEntityManager().createQuery("select p from NewsRubricBannerPosition p" + ACTIVE + " and p.rubric = :rubric order by p.id")
                .setParameter("status", AdvertismentOrder.Status.ACTIVE).setParameter("date", date)
                .setParameter("branch", branch).setParameter("rubric", rubric).getResultList();
    }
}
