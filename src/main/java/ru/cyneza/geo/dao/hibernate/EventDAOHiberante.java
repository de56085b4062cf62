/*
 * Hibernate-backed access to events, including a native lookup of the ids of an event's photos.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.EventDAO;
import ru.cyneza.geo.dao.utils.helper.CollectionHelper;
import ru.cyneza.geo.playbill.models.Event;

public class EventDAOHiberante extends DaoHibernate<Long, Event> implements EventDAO {

	@Override
	public List<Long> findAllEventPhotosId(long eventId) {
		// The inner join drops link rows whose photo row does not exist in eventphoto.
		StringBuilder sql = new StringBuilder("SELECT ee.images_id FROM ");
		sql.append(" event_eventphoto ee ");
		sql.append(" INNER JOIN eventphoto e ON e.id = ee.images_id");
		sql.append(" where ee.event_id = :eventId");
		// Native results come back as driver-dependent Number types, which CollectionHelper turns
		// into the List<Long> returned.
		List<Number> photosIds = getEntityManager()
				.createNativeQuery(sql.toString()).setParameter("eventId", eventId)
				.getResultList();
		return CollectionHelper.toLongList(photosIds);
	}

	public Class<Event> getPersitentClass() {
		return Event.class;
	}


}
