/*
 * Stamps creation and update times into an entity's pending state just before Hibernate inserts or
 * updates it. Both handlers check the entity against marker types from two packages. They then
 * write one shared Date into each slot of the event state array whose persister property name
 * matches "createdAt" or "updatedAt". Only the event state array is written here, and that array
 * holds the values Hibernate uses for the row.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.models.jpa.EntityWithCreatedAtDate;
import com.googlecode.daosupport.models.jpa.EntityWithUpdatedAtDate;

import java.util.Date;

import org.hibernate.event.spi.PreInsertEvent;
import org.hibernate.event.spi.PreInsertEventListener;
import org.hibernate.event.spi.PreUpdateEvent;
import org.hibernate.event.spi.PreUpdateEventListener;

import ru.cyneza.geo.models.TemporalEntity;

public class LegacyTemporalListener implements PreInsertEventListener, PreUpdateEventListener {
	private static final long serialVersionUID = -3431892270898547948L;

	public boolean onPreInsert(PreInsertEvent event) {
		Date date = new Date();
		String[] propertyNames = event.getPersister().getPropertyNames();
		Object entity = event.getEntity();
		Object[] state = event.getState();
		if (entity instanceof EntityWithCreatedAtDate || entity instanceof  ru.cyneza.geo.models.EntityWithCreatedAtDate
				|| entity instanceof TemporalEntity || entity instanceof com.googlecode.daosupport.models.jpa.TemporalEntity) {
			// Both columns get the same instant on insert, so a new row starts with createdAt
			// equal to updatedAt.
			setProperty(state, date, propertyNames, "createdAt");
			setProperty(state, date, propertyNames, "updatedAt");
		}
		// Returning false lets the insert go ahead; true would veto it.
		return false;
	}

	public boolean onPreUpdate(PreUpdateEvent event) {
		Date date = new Date();
		String[] propertyNames = event.getPersister().getPropertyNames();
		if (event.getEntity() instanceof EntityWithUpdatedAtDate || event.getEntity() instanceof  ru.cyneza.geo.models.EntityWithUpdatedAtDate 
				|| event.getEntity() instanceof TemporalEntity || event.getEntity() instanceof com.googlecode.daosupport.models.jpa.TemporalEntity) {
			setProperty(event.getState(), date, propertyNames, "updatedAt");
		}
		return false;
	}

	protected void setProperty(Object[] state, Date date, String[] propertyNames, String pname) {
		for (int i = 0; i < propertyNames.length; i++) {
			String pn = propertyNames[i];
			if (pn.equals(pname)) {
				// Every index with a matching name is set. A name the persister lacks leaves the
				// state unchanged.
				state[i] = date;
			}
		}
	}

}
