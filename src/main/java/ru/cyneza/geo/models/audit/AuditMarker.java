package ru.cyneza.geo.models.audit;

/**
 * Marks entities whose changes are written to the audit log.
 */
public interface AuditMarker {
}
