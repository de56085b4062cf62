/*
 * Reads "other event types" with names localized to a requested locale, plus per-branch order
 * rates from rsbrancheventtype. The three localized lookups share one pattern. Each left-joins the
 * locale_othereventtype row for the locale's language tag and selects coalesce(loe.name,
 * oet.name), so a missing translation falls back to the base name and returns a null locale
 * column. The order-rate methods read rsbrancheventtype directly, either as a whole map for a
 * branch or as one value for a branch and event type.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.cyneza.geo.dao.LocaleOtherEventTypeDAO;
import ru.cyneza.geo.dao.internal.OtherEventTypeOrderRateResultTransformer;
import ru.cyneza.geo.playbill.models.LocaleOtherEventType;

public class LocaleOtherEventTypeDAOHibernate extends DaoHibernate<Long, LocaleOtherEventType> implements
		LocaleOtherEventTypeDAO {

	@Override
	public List<LocaleOtherEventType> findAllInBranch(Long branchId, Locale locale) {
		// Only event types linked to the branch through rsbrancheventtype are returned. Example:
		// for Locale("ru", "RU") the tag is "ru-RU"; a type with no "ru-RU" row comes back as (id,
		// null, base name), and a translated one as (id, "ru-RU", translated name).
		StringBuilder sql = new StringBuilder("SELECT oet.id, loe.locale, coalesce(loe.name, oet.name) AS name ");
		sql.append(" FROM  RSBranchEventType rsbet ");
		sql.append("   JOIN othereventtype oet ON oet.id = rsbet.eventtype_id ");
		sql.append("   LEFT JOIN locale_othereventtype loe ON loe.id = oet.id ");
		// The locale test sits in the ON clause rather than WHERE, so types lacking that
		// translation are kept instead of being dropped.
		sql.append("     AND loe.locale = :locale");
		sql.append(" WHERE rsbet.branch_id = :branchId");

		return getEntityManager().createNativeQuery(sql.toString(), LocaleOtherEventType.class)
				.setParameter("branchId", branchId).setParameter("locale", locale.toLanguageTag()).getResultList();

	}

	@Override
	public LocaleOtherEventType findById(Long id, Locale locale) {
		StringBuilder sql = new StringBuilder("SELECT oet.id, loe.locale, coalesce(loe.name, oet.name) AS name ");
		sql.append(" FROM  othereventtype oet ");
		sql.append("   LEFT JOIN locale_othereventtype loe ON loe.id = oet.id ");
		sql.append("     AND loe.locale = :locale");
		sql.append(" WHERE oet.id = :id");

		return (LocaleOtherEventType) firstOrNull(getEntityManager().createNativeQuery(sql.toString(), LocaleOtherEventType.class)
				.setParameter("id", id).setParameter("locale", locale.toLanguageTag()).getResultList());
	}

	@Override
	public List<LocaleOtherEventType> findAllByLocale(Locale locale) {
		StringBuilder sql = new StringBuilder("SELECT oet.id, loe.locale, coalesce(loe.name, oet.name) AS name ");
		sql.append("  FROM  othereventtype oet ");
		sql.append("    LEFT JOIN locale_othereventtype loe ON loe.id = oet.id ");
		sql.append("      AND loe.locale = :locale");

		// There is no WHERE clause, so every other event type is returned, translated where a row
		// exists for the locale.
		return getEntityManager().createNativeQuery(sql.toString(), LocaleOtherEventType.class).setParameter("locale", locale.toLanguageTag()).getResultList();
	}



	@Override
	public Map<Long, Long> findOrderRateEventsInBranch(Long branchId) {
		StringBuilder sql = new StringBuilder("SELECT r.eventtype_id, r.orderrate ");
		sql.append(" FROM rsbrancheventtype r");
		sql.append(" WHERE r.branch_id = :branchId ");

		List<Map.Entry<Long, Long>> eventTypesOrder = getSession().createSQLQuery(sql.toString())
				.setParameter("branchId", branchId).setResultTransformer(new OtherEventTypeOrderRateResultTransformer()).list();
		// The transformer's entries are copied into a HashMap keyed by event type id. If one id
		// appears in two rows, the later row's rate wins. The query has no ORDER BY, so which row
		// is later is not fixed.
		Map<Long, Long> result = new HashMap<>();
		for (Map.Entry<Long, Long> eventTypeOrder : eventTypesOrder) {
			result.put(eventTypeOrder.getKey(), eventTypeOrder.getValue());
		}
		return result;
	}



	public Class<LocaleOtherEventType> getPersitentClass() {
		return LocaleOtherEventType.class;
	}



	@Override
	public Long findOrderRateEventInBranch(Long branchId, Long eventTypeId) {
		StringBuilder sql = new StringBuilder("SELECT orderrate ");
		sql.append(" FROM rsbrancheventtype ");
		sql.append(" WHERE branch_id = :brnachId");
		sql.append("   ANd eventtype_id = :eventId");
		// The native query returns the column as a Number of driver-chosen type, so it is read
		// through Number and narrowed with longValue.
		Number order = (Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString()).setParameter("eventId", eventTypeId).
		setParameter("brnachId", branchId).getResultList());
		// If order is null the method returns null rather than zero, so callers must handle a
		// missing rate.
		if (order != null) return order.longValue();
		
		return null;
	}

}
