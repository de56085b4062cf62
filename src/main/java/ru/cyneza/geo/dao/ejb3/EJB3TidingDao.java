/*
 * JPA DAO for Tiding that names its entity class for EJB3Dao and adds a comment count per news
 * item.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.TidingDao;
import ru.cyneza.news.models.Tiding;

/**
 * News items; their comments are OneComments of the ThemeComments whose subject id is the item's id.
 */
public class EJB3TidingDao extends EJB3Dao<Tiding> implements TidingDao {
    private static final long serialVersionUID = 1L;

    public EJB3TidingDao() {
    }

    public EJB3TidingDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<Tiding> getPersitentClass() {
        return Tiding.class;
    }

    @Override
    public Long findCommentsCount(Tiding tiding) {
        // JPQL count yields a Long, so the direct cast holds, and an item without comments gives
        // 0, not null. A null tiding fails at getId.
        return (Long) getEntityManager()
                .createQuery("select count(c) from OneComment c where c.themeComments.subjectId = :id")
                .setParameter("id", tiding.getId())
                .getSingleResult();
    }
}
