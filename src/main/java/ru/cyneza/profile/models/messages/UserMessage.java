/*
 * Persists a message between persons, adding the sender and a sender-side hide flag to
 * ProfileMessage.
 */
package ru.cyneza.profile.models.messages;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Person;

/**
 * A message one person sent another; the sender may hide it from his own list.
 */
@Entity
public class UserMessage extends ProfileMessage {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Person fromPerson;

    /**
     * This is only a flag: setting it leaves the message row in the database.
     */
    private boolean deletedBySender;

    public Person getFromPerson() {
        return fromPerson;
    }

    public void setFromPerson(Person fromPerson) {
        this.fromPerson = fromPerson;
    }

    public boolean isDeletedBySender() {
        return deletedBySender;
    }

    public void setDeletedBySender(boolean deletedBySender) {
        this.deletedBySender = deletedBySender;
    }
}
