/*
 * Looks up Country entities by name, case-insensitively.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.CountryDao;
import ru.cyneza.geo.models.geoobject.Country;

public class EJB3CountryDao extends EJB3Dao<Country> implements CountryDao {

    public EJB3CountryDao() {
    }

    public EJB3CountryDao(EntityManager entityManager) {
        super(entityManager);
    }

    public Country findByName(String name) {
        // name must not be null. It is used as a LIKE pattern with no wildcards added, so it
        // matches exactly unless the caller includes them.
        name = name.toLowerCase();
        return (Country) firstOrNull(createQueryWithParams("SELECT c FROM " + getPersitentClass().getName() + " c WHERE "
                + "lower(c.name) like ?1").setParameter(1, name).getResultList());
    }

    @Override
    public Class<Country> getPersitentClass() {
        return Country.class;
    }
}
