/*
 * JPA DAO for BlogPost: EJB3Dao supplies every operation and this class only returns
 * BlogPost.class from getPersitentClass, plus the usual two constructors.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.BlogPostDao;
import ru.cyneza.geo.models.BlogPost;

public class EJB3BlogPostDao extends EJB3Dao<BlogPost> implements BlogPostDao {
    private static final long serialVersionUID = 1L;

    public EJB3BlogPostDao() {
    }

    public EJB3BlogPostDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<BlogPost> getPersitentClass() {
        return BlogPost.class;
    }
}
