/*
 * Reads a person's profile messages: inbox counts, inbox lists with or without a status filter,
 * and the list of sent messages. Received-side queries exclude messages flagged deletedByReceiver,
 * and the sent list excludes those flagged deletedBySender. Each side therefore hides only its own
 * deletions, and a message stays visible to the other party. Every list is ordered newest first by
 * createdAt.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.MessagesDao;
import ru.cyneza.geo.models.Person;
import ru.cyneza.profile.models.messages.MessageStatus;
import ru.cyneza.profile.models.messages.ProfileMessage;
import ru.cyneza.profile.models.messages.UserMessage;

public class MessagesDaoHibernate extends DaoHibernate<Long, ProfileMessage> implements MessagesDao {

	public Class<ProfileMessage> getPersitentClass() {
		return ProfileMessage.class;
	}

	public long findCount(Person forPerson) {
		return ((Number) createReadQuery(
				"select count(l) from ProfileMessage l where l.forPerson=?1 and deletedByReceiver=false")
				.setParameter(1, forPerson).getSingleResult()).longValue();
	}

	public long findNotReadedCount(Person forPerson) {
		// Unread here means messageStatus equals 0 in storage, on top of the same
		// not-deleted-by-receiver rule findCount uses. The result is therefore never larger than
		// findCount for the same person.
		return ((Number) createReadQuery(
				"select count(l) from ProfileMessage l where l.forPerson=?1 and messageStatus=0 and deletedByReceiver=false")
				.setParameter(1, forPerson).getSingleResult()).longValue();
	}

	public List<ProfileMessage> getAllMesages(Person forPerson) {
		return getEntityManager()
				.createQuery("from ProfileMessage where forPerson=? and deletedByReceiver=false order by createdAt desc")
				.setParameter(1, forPerson).getResultList();
	}

	/**
	 * The status argument is bound as the second positional parameter, after the person.
	 */
	public List<ProfileMessage> getAllMesagesWhithStatus(Person forPerson, MessageStatus status) {
		return getEntityManager()
				.createQuery(
						"from ProfileMessage where forPerson=? and messageStatus=? and deletedByReceiver=false order by createdAt desc")
				.setParameter(1, forPerson).setParameter(2, status).getResultList();
	}

	public List<UserMessage> getAllMesagesFromPerson(Person fromPerson) {
		return getEntityManager()
				.createQuery("from ProfileMessage where fromPerson=? and deletedBySender=false order by createdAt desc")
				.setParameter(1, fromPerson).getResultList();
	}
}
