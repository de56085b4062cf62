/*
 * Finds the WorkTimes row that matches four work and lunch boundaries. The query is built so that
 * a null argument matches a null column.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import ru.cyneza.geo.dao.WorkTimesDao;
import ru.cyneza.geo.models.WorkTimes;

public class EJB3WorkTimesDao extends EJB3Dao<WorkTimes> implements WorkTimesDao {
	private static final long serialVersionUID = 1L;
	
	public EJB3WorkTimesDao() {
		super();
	}
	public EJB3WorkTimesDao(EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public Class<WorkTimes> getPersitentClass() {
		return WorkTimes.class;
	}

    @Override
    public WorkTimes getWorkTimesByTime(Integer beginWork, Integer endWork, Integer beginLunch, Integer endLunch) {
        // Each null argument becomes 'is null', because '= null' never matches in SQL, and only
        // non-null arguments get a named parameter. For example, beginWork=9 with the others null
        // gives 'beginWork =:beginWork and endWork is null and beginLunch is null and endLunch is
        // null'.
        String qlString = "from WorkTimes where "
                + (beginWork == null ? " beginWork is null and " : " beginWork =:beginWork and " )
                + (endWork == null ? " endWork is null and " : " endWork =:endWork and ")
                + (beginLunch == null ? " beginLunch is null and  " : "beginLunch =:beginLunch and " )
                + (endLunch == null ? " endLunch is null " : " endLunch = :endLunch ");
        Query quary = getEntityManager().createQuery(qlString);
        // Parameters are set only for names present in the query text, because JPA rejects
        // setParameter for a name the query does not contain.
        if(beginWork != null)
            quary.setParameter("beginWork", beginWork);
        if(endWork != null)
            quary.setParameter("endWork", endWork);
        if(beginLunch != null)
            quary.setParameter("beginLunch", beginLunch);
        if(endLunch != null)
            quary.setParameter("endLunch", endLunch);
        List<WorkTimes> list = quary.getResultList();
        // No match gives null. With several matches, the first element of the unordered list is
        // returned.
        if (list.isEmpty())
            return null;
        return list.get(0);
    }
}
