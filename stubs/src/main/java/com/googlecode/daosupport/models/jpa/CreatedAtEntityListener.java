// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// a JPA entity listener that stamps the creation date on insert.
package com.googlecode.daosupport.models.jpa;

import java.util.Date;

import javax.persistence.PrePersist;

public class CreatedAtEntityListener {

    @PrePersist
    public void prePersist(Object entity) {
        if (entity instanceof EntityWithCreatedAtDate && ((EntityWithCreatedAtDate) entity).getCreatedAt() == null) {
            ((EntityWithCreatedAtDate) entity).setCreatedAt(new Date());
        }
    }
}
