/*
 * JPA DAO for Contact with nothing of its own beyond naming Contact.class for EJB3Dao and the
 * empty and EntityManager constructors.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.ContactDao;
import ru.cyneza.geo.models.contact.Contact;

public class EJB3ContactDao extends EJB3Dao<Contact> implements ContactDao {

    private static final long serialVersionUID = 1L;

    public EJB3ContactDao() {
    }

    public EJB3ContactDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<Contact> getPersitentClass() {
        return Contact.class;
    }
}
