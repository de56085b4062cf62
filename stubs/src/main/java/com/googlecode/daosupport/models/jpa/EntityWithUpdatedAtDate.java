// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// an entity that records when it was last updated.
package com.googlecode.daosupport.models.jpa;

import java.util.Date;

public interface EntityWithUpdatedAtDate {

    Date getUpdatedAt();

    void setUpdatedAt(Date updatedAt);
}
