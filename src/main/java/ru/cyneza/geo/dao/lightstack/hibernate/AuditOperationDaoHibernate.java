/*
 * Reads audit operations through JPA queries built on the DaoHibernate base. One method returns a
 * user's operations within an inclusive date range with their logs loaded; the other appends one
 * exists-subquery per property key, then binds the entity name and two parameters per key before
 * running it.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import ru.cyneza.geo.dao.lightstack.AuditOperationDao;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.audit.AuditOperation;

public class AuditOperationDaoHibernate extends DaoHibernate<Long, AuditOperation> implements AuditOperationDao {

	public Class<AuditOperation> getPersitentClass() {
		return AuditOperation.class;
	}
	
	@Override
	public List<AuditOperation> getAllOperation(User user, Date startAt, Date endAt) {
        // The fetch join repeats an operation once per log row, so distinct keeps each operation
        // once.
        return createReadQuery(
        		"select distinct a from AuditOperation a left join fetch a.logs "
        		+ "where createdAt >= :startDate "
        				+ "and createdAt <= :endDate "
        				+ "and a.user = :user")
                .setParameter("startDate", startAt)
                .setParameter("endDate", endAt)
                .setParameter("user", user)
                .getResultList();
	}

	@Override
	public List<AuditOperation> getAllOperationByProperties(
			String entityName, Map<String, String> properties) {
		// The join on logs keeps only operations having at least one log with newValue true.
		String queryString = "select distinct o from AuditOperation o, IN(o.logs) l where o.entityName = :entity and l.newValue = true ";
        for (String key : properties.keySet()) {
            // Each key is written into the query text as a parameter name, so it must be a valid
            // identifier.
            queryString += String.format("and exists (select p from AuditLog p where p.operation = o and p.newValue = true"
                    + " and p.propertyName = :%1$s and p.propertyValue=:%1$svalue) ", key);
        }
        // Newest operations come first.
        queryString += "order by o.createdAt desc";
		
        Query query= createReadQuery(queryString);
		query.setParameter("entity", entityName);
		
        // Each key binds two parameters: key to the property name and key + "value" to its
        // expected value.
        for (String key : properties.keySet()) {
        	// For {"status":"open"} this binds :status to "status" and :statusvalue to "open".
        	query.setParameter(key, key);
        	query.setParameter(key + "value", properties.get(key));
        }
		
		return query.getResultList();
	}

}
