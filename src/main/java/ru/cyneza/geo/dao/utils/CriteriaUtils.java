/*
 * Combines Hibernate criteria with or, one at a time in array order.
 */
package ru.cyneza.geo.dao.utils;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

/**
 * Helpers for Hibernate criteria.
 */
public final class CriteriaUtils {

    private CriteriaUtils() {
    }

    /**
     * A criterion true when any of the given ones is.
     */
    public static Criterion allOr(Criterion[] criteria) {
        Disjunction result = Restrictions.disjunction();
        // A null array throws NullPointerException here, and an empty one yields a disjunction
        // with no terms.
        for (Criterion criterion : criteria) {
            result.add(criterion);
        }
        return result;
    }
}
