/*
 * Entity for one submission of personal data by a person. It holds the required person link, free
 * text, a hasChanges flag, and a creation time that CreatedAtEntityListener fills on the first
 * insert unless one is already set.
 */
package ru.cyneza.geo.models.personalinfo;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * Personal data a person submitted; hasChanges marks records not yet reviewed.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class PersonalInformation extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private Person person;

    /**
     * Text column through Hibernate's TextType, so the free-form information has no varchar limit.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String information;

    /**
     * Primitive boolean, so it is false on a new object until set to true.
     */
    private boolean hasChanges;

    /**
     * A date set before saving is kept; otherwise the listener stamps the insert time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public boolean isHasChanges() {
        return hasChanges;
    }

    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
