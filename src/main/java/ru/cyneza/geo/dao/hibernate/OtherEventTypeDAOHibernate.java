/*
 * Reads event types and their order rates for a branch from the rsbrancheventtype link table. A
 * branch's linked types can be loaded as entities, and orderrate can be read for one event type or
 * for every type of the branch as a map from type id to rate.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.OtherEventTypeDAO;
import ru.cyneza.geo.dao.internal.OtherEventTypeOrderRateResultTransformer;
import ru.cyneza.geo.playbill.models.OtherEventType;

@Deprecated
public class OtherEventTypeDAOHibernate extends DaoHibernate<Long, OtherEventType> implements OtherEventTypeDAO {

    @Override
    public List<OtherEventType> findAllInBranch(Long branchId) {
        // The native query returns full othereventtype rows mapped to OtherEventType entities;
        // only types linked to the branch are included.
        StringBuilder sql = new StringBuilder("SELECT oet.* ");
        sql.append(" FROM  RSBranchEventType rsbet ");
        sql.append("   JOIN othereventtype oet ON oet.id = rsbet.eventtype_id ");
        sql.append(" WHERE rsbet.branch_id = :branchId");

        return getEntityManager().createNativeQuery(sql.toString(), OtherEventType.class)
                .setParameter("branchId", branchId)
                .getResultList();
    }

    @Override
    public Long findOrderRateEventInBranch(Long branchId, Long eventTypeId) {
        // When firstOrNull yields nothing, because the type has no link to the branch, the method
        // returns null rather than 0.
        Number order = (Number) firstOrNull(
                getEntityManager()
                        .createNativeQuery("SELECT orderrate FROM rsbrancheventtype WHERE branch_id = :brnachId ANd eventtype_id = :eventId")
                        .setParameter("eventId", eventTypeId)
                        .setParameter("brnachId", branchId)
                        .getResultList()
        );

        if (order != null) {
            return order.longValue();
        }

        return null;
    }

    @Override
    public Map<Long, Long> findOrderRateEventsInBranch(Long branchId) {
        // The transformer turns each row into an entry of event type id and order rate.
        List<Map.Entry<Long, Long>> eventTypesOrder =
                (List<Map.Entry<Long, Long>>) getSession()
                        .createSQLQuery(
                                "SELECT r.eventtype_id, r.orderrate from rsbrancheventtype r WHERE r.branch_id = :branchId")
                        .setParameter("branchId", branchId)
                        .setResultTransformer(new OtherEventTypeOrderRateResultTransformer())
                        .list();

        Map<Long, Long> result = new HashMap<Long, Long>();

        // If an event type appears in several rows, the later row overwrites the earlier one in
        // the map.
        for (Map.Entry<Long, Long> eventTypeOrder : eventTypesOrder) {
            result.put(eventTypeOrder.getKey(), eventTypeOrder.getValue());
        }

        return result;
    }

    public Class<OtherEventType> getPersitentClass() {
        return OtherEventType.class;
    }
}
