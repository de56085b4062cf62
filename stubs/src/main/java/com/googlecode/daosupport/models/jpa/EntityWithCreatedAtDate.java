// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// an entity that records when it was created.
package com.googlecode.daosupport.models.jpa;

import java.util.Date;

public interface EntityWithCreatedAtDate {

    Date getCreatedAt();

    void setCreatedAt(Date createdAt);
}
