/*
 * Abstract JPA entity that serves as the base for log records about a Person, with every subclass
 * stored in one table. CreatedAtEntityListener is registered for its lifecycle events and fills or
 * reads the creation date through the EntityWithCreatedAtDate accessors. Each new log starts with
 * status NEW and can carry LogComment children, whose subject field links back to the log.
 */
package ru.cyneza.profile.models.logs;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.models.jpa.CreatedAtEntityListener;
import com.googlecode.daosupport.models.jpa.EntityWithCreatedAtDate;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;
import ru.cyneza.profile.models.EntityBeanLocal;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@EntityListeners({
	CreatedAtEntityListener.class
})
public abstract class ProfileLog extends EntityBeanLocal implements EntityWithCreatedAtDate, Commentable {

	private static final long serialVersionUID = 1L;
	private Date createdAt;

	// @Enumerated with no type stores the ordinal, so reordering LogStatus constants changes the
	// meaning of rows already saved.
	@Enumerated
	private LogStatus logStatus = LogStatus.NEW;

	// This is the inverse side of the relation and the owning column is LogComment.subject, so
	// adding to this list alone does not persist the link.
	@OneToMany(mappedBy = "subject")
	private List<LogComment> comments = CollectionFactory.newList();

	// Bean validation rejects a log that is saved without a person.
	@NotNull
	@ManyToOne
	private Person forPerson;

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Class<? extends Comment> getCommentClass() {
		return LogComment.class;
	}

	public List<? extends Comment> getComments() {
		return comments;
	}

	// Creates a LogComment and passes it with this log to Comment.initializeComment; the new
	// comment is not added to the comments list here.
	public Comment newComment() {
		return Comment.initializeComment(new LogComment(), this);
	}

	public void setLogStatus(LogStatus logStatus) {
		this.logStatus = logStatus;
	}

	public LogStatus getLogStatus() {
		return logStatus;
	}

	public void setForPerson(Person forPerson) {
		this.forPerson = forPerson;
	}

	public Person getForPerson() {
		return forPerson;
	}

}
