/*
 * Its one abstract method makes it usable as a lambda or method reference.
 */
package ru.cyneza.geo.dao.ejb3;

import org.hibernate.Criteria;

/**
 * Adds a restriction or a limit to a Criteria query before it runs.
 */
public interface CriteriaTransformer {

    Criteria transform(Criteria criteria);
}
