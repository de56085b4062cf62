/*
 * Finds place ids by the towns of their organizations' buildings and resolves the organization id
 * of a place, both with native SQL.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.PlaceDAO;
import ru.cyneza.geo.dao.utils.helper.CollectionHelper;
import ru.cyneza.geo.playbill.models.Place;

public class PlaceDAOHibernate extends DaoHibernate<Long, Place> implements PlaceDAO {
    @Override
    public List<Long> findAllPlaceIdsInTown(List<Long> ids) {
        // An empty id list returns an empty result at once, since an empty IN list is not valid
        // SQL. The inner joins mean places without an organization or building are never returned.
        if (ids != null && ids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder("select p.id from");
        sql.append(" place p INNER JOIN organization o ON o.id = p.organization_id ");
        sql.append(" INNER JOIN geoobject g ON o.building_id = g.id ");
        sql.append(" WHERE g.building_town_id IN (" +  StringUtils.join(ids, ',') + ")");

        // The ids come back as numbers and CollectionHelper converts them to Long.
        List<Number> placeIds = getEntityManager().createNativeQuery(sql.toString()).getResultList();

        return CollectionHelper.toLongList(placeIds);
    }

    public Class<Place> getPersitentClass() {
        return Place.class;
    }

    @Override
    public Long getOrganizationIdByPlaceId(Long placeId) {
        Number organizationId = (Number) firstOrNull(
                getEntityManager()
                        .createNativeQuery("select organization_id from place where id = :placeId LIMIT 1")
                        .setParameter("placeId", placeId)
                        .getResultList());
        // When firstOrNull yields nothing, null is returned instead of a number.
        if (organizationId == null)
            return null;

        return organizationId.longValue();
    }
}
