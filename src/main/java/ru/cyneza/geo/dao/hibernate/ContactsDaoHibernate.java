/*
 * Counts and loads contacts with JPQL through the inherited entity manager. The two counters count
 * landline phone and web page contacts of organizations whose building is in one of the given
 * towns. getContacts fetches every contact of one given subtype for a single organization.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.ContactsDao;
import ru.cyneza.geo.models.contact.Contact;

public class ContactsDaoHibernate extends DaoHibernate<Long, Contact> implements ContactsDao {
	
	public Class<Contact> getPersitentClass() {
		return Contact.class;
	}
	
	@Override
	public long getPhonesCount(List<Long> towns) {
		// An empty list returns 0 without querying, since "in ()" would not form a valid list.
		// Town ids are joined into the query text, so [3, 7] gives "in (3,7)".
		if (towns != null && towns.isEmpty()) {
			return 0;
		}
		return ((Number)getEntityManager().createQuery(String.format(
				"select count(*) from PSTNPhoneContact c where c.organization.building.town in (%s)", StringUtils.join(towns, ","))).getSingleResult()).longValue();
	}
	
	@Override
	public long getSiteCount(List<Long> towns) {
		if (towns != null && towns.isEmpty()) {
			return 0;
		}
		return ((Number)getEntityManager().createQuery(String.format(
				"select count(*) from WebPageContact c where c.organization.building.town in (%s)", StringUtils.join(towns, ","))).getSingleResult()).longValue();
	}
	

	/**
	 * The entity name is built from the class's simple name, so the class passed in must be a
	 * mapped contact entity known by that name.
	 */
	@Override
	public <T>  List<T> getContacts(Class<T> prototype, long organizationId){
		return getEntityManager().createQuery("FROM "+prototype.getSimpleName()+" where organization.id = :id ")
				.setParameter("id", organizationId)
				.getResultList();
	}

}
