/*
 * Audit record of one insert, update or delete on a named entity by a user, with a creation
 * timestamp set through CreatedAtEntityListener. Its AuditLog children hold the old and new values
 * of each property. The transient maps and sets are derived from those logs together by
 * updateMapValues on the first call to any of the four lazy getters, and stay fixed afterwards
 * unless updateMapValues is called again. differentProperties is the subset of property names
 * whose old and new logs differ.
 */
package ru.cyneza.geo.models.audit;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;
import ru.cyneza.utils.ComparatorUtils;

@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class AuditOperation extends EntityBeanSeq implements EntityWithCreatedAtDate, AuditMarker {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private User user;
    
    private String entityName;
    
    @Enumerated(EnumType.STRING)
    private OperationType operationType;
    
    /**
     * Indexed so operations can be looked up by creation time.
     */
    @Index(name = "auditoperation_createdat_idx")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;
    
    /**
     * Inverse side; the AuditLog's operation field owns the link.
     */
    @OneToMany(mappedBy = "operation")
    private List<AuditLog> logs;

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public static enum OperationType {

        INSERT, UPDATE, DELETE;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    
    public List<AuditLog> getLogs() {
        return logs;
    }

    public void setLogs(List<AuditLog> logs) {
        this.logs = logs;
    }
    
    //---------------------------------------------------------------------------
    // Следующие поля создаются в процессе их первого извлечение.
    // Изменять их нельзя.
    
    @Transient
    private Map<String, AuditLog> oldValues;
    
    @Transient
    private Map<String, AuditLog> newValues;

    @Transient
    private Set<String> allPropertyNames;
    
    @Transient
    private Set<String> differentProperties;
    
    /**
     * Rebuilds all four derived collections from the current logs. With no logs, both maps are
     * left empty and the method returns before the property-name sets are built. When two logs
     * share a property name and flag, the later one replaces the earlier in the map.
     */
    public void updateMapValues() {
        newValues = new HashMap<>();
        oldValues = new HashMap<>();
        if(getLogs() == null) {
            return;
        }
        for (AuditLog log : getLogs()) {
            if (log.isNewValue()) {
                newValues.put(log.getPropertyName(), log);
            } else {
                oldValues.put(log.getPropertyName(), log);
            }
        }
        //Все поля, присутствующие в логах
        allPropertyNames = new HashSet<>();
        allPropertyNames.addAll(newValues.keySet());
        allPropertyNames.addAll(oldValues.keySet());
        differentProperties = new HashSet<String>();
        // Example: new and old logs for name both holding A give equal values, so name stays out
        // of differentProperties.
        for (String property : getAllPropertyNames()) {
            if (propertyNotEquals(getNewValues().get(property), getOldValues().get(property))) {
                differentProperties.add(property);
            }
        }
    }

    /**
     * Checks run in order: null handling of the two logs, then a collection on either side, then
     * null handling of the values, and finally equals on the values.
     */
    private boolean propertyNotEquals(AuditLog newValue, AuditLog oldValue) {
        // A non-null result means the null check alone decided; zero means equal.
        Integer result = ComparatorUtils.compareByNull(newValue, oldValue);
        if (result != null) {
            return result != 0;
        }
        if (newValue.isCollection() || oldValue.isCollection()) {
            // коллекции всегда считаются различными
            return true;
        }
        result = ComparatorUtils.compareByNull(newValue.getPropertyValue(), oldValue.getPropertyValue());
        if (result != null) {
            return result != 0;
        }
        // Both values are present here, so equals is called directly.
        return !newValue.getPropertyValue().equals(oldValue.getPropertyValue());
    }


    /**
     * Lazy getters; whichever is called first triggers updateMapValues, which fills the other
     * collections too.
     */
    public Map<String, AuditLog> getOldValues() {
        if (oldValues == null) {
            updateMapValues();
        }
        return oldValues;
    }

    public Map<String, AuditLog> getNewValues() {
        if (newValues == null) {
            updateMapValues();
        }
        return newValues;
    }

    @Override
    public String toString() {
        return String.format("Operation(%s : %s (%s))", user, entityName, operationType);
    }

    public Set<String> getAllPropertyNames() {
        if (allPropertyNames == null) {
            updateMapValues();
        }
        return allPropertyNames;
    }

    public Set<String> getDifferentProperties() {
        if (differentProperties == null) {
            updateMapValues();
        }
        return differentProperties;
    }
    
    
}
