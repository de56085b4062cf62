/*
 * Declares lookups of audit operations: by user within a time range, or by entity name and a map
 * of property values.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.audit.AuditOperation;

public interface AuditOperationDao extends Dao<Long, AuditOperation> {

    List<AuditOperation> getAllOperation(User user, Date startAt, Date endAt);
    List<AuditOperation> getAllOperationByProperties(String entityName, Map<String, String> properties);
}
