// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// an entity that records both when it was created and last updated.
package com.googlecode.daosupport.models.jpa;

public interface TemporalEntity extends EntityWithCreatedAtDate, EntityWithUpdatedAtDate {
}
