/*
 * Stores one property of an audited operation as text. An operation can have several such rows for
 * its properties, before and after the change.
 */
package ru.cyneza.geo.models.audit;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

/**
 * One property value of an audited operation, before (newValue false) or after (newValue true) it.
 */
@Entity
public class AuditLog extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Required, so a row cannot be saved without its operation.
     */
    @ManyToOne(optional = false)
    private AuditOperation operation;

    private String propertyName;

    /**
     * Lob with TextType maps to an unbounded text column, so long values are not cut.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String propertyValue;

    /**
     * Primitive boolean, so false, the old value, is stored when it is never set.
     */
    private boolean newValue;

    /**
     * Primitive as well, so it defaults to false.
     */
    private boolean collection;

    public AuditOperation getOperation() {
        return operation;
    }

    public void setOperation(AuditOperation operation) {
        this.operation = operation;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public boolean isNewValue() {
        return newValue;
    }

    public void setNewValue(boolean newValue) {
        this.newValue = newValue;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
