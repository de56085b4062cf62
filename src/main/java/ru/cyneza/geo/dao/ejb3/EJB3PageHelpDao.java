/*
 * JPA DAO for PageHelp that inherits all operations from EJB3Dao and only tells it the entity
 * class, PageHelp.class, with an empty and an EntityManager constructor.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.PageHelpDao;
import ru.cyneza.geo.models.PageHelp;

public class EJB3PageHelpDao extends EJB3Dao<PageHelp> implements PageHelpDao {
    private static final long serialVersionUID = 1L;

    public EJB3PageHelpDao() {
    }

    public EJB3PageHelpDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<PageHelp> getPersitentClass() {
        return PageHelp.class;
    }
}
