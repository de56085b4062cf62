/*
 * Abstract JPA entity that serves as the base for messages addressed to a Person, with every
 * subclass sharing one table. It extends EntityBeanSeq, and CreatedAtEntityListener is registered
 * for its lifecycle events, working through the creation date accessors. A message holds a theme
 * and a body as unbounded text, a status that starts at NEW, and a flag for deletion by the
 * receiver, all exposed through plain accessors.
 */
package ru.cyneza.profile.models.messages;

import com.googlecode.daosupport.models.jpa.CreatedAtEntityListener;
import com.googlecode.daosupport.models.jpa.EntityBeanSeq;
import com.googlecode.daosupport.models.jpa.EntityWithCreatedAtDate;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;
import javax.ws.rs.DefaultValue;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.Person;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@EntityListeners({
	CreatedAtEntityListener.class
})
public abstract class ProfileMessage extends EntityBeanSeq implements EntityWithCreatedAtDate {

	private static final long serialVersionUID = 1L;
	private Date createdAt;

	@NotNull
	@ManyToOne
	private Person forPerson;

	// @Enumerated with no type stores the ordinal, so adding or reordering MessageStatus constants
	// in the middle shifts the meaning of stored rows.
	@Enumerated
	private MessageStatus messageStatus = MessageStatus.NEW;

	// @Lob together with Hibernate TextType maps the field to a long text column instead of a
	// length-limited varchar.
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String theme;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String text;

	// As a Java boolean, the flag starts false on every new message.
	@DefaultValue("false")
	private boolean deletedByReceiver;

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Person getForPerson() {
		return forPerson;
	}

	public void setForPerson(Person forPerson) {
		this.forPerson = forPerson;
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(MessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getTheme() {
		return theme;
	}

	public void setDeletedByReceiver(boolean deletedByReceiver) {
		this.deletedByReceiver = deletedByReceiver;
	}

	public boolean isDeletedByReceiver() {
		return deletedByReceiver;
	}

}
