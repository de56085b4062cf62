/*
 * Persists and queries OrganizationBusinessGeometry entities through the generic EJB3Dao, which
 * learns the entity class from getPersitentClass. Its one custom query returns all geometries of a
 * given organization and type.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.OrganizationBusinessGeometryDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationBusinessGeometry;

public class EJB3OrganizationBusinessGeometryDao extends EJB3Dao<OrganizationBusinessGeometry> implements OrganizationBusinessGeometryDao {

    private static final long serialVersionUID = 1L;

    public EJB3OrganizationBusinessGeometryDao() {
    }

    public EJB3OrganizationBusinessGeometryDao(EntityManager ejbManager) {
        super(ejbManager);
    }

    @Override
    public Class<OrganizationBusinessGeometry> getPersitentClass() {
        return OrganizationBusinessGeometry.class;
    }

    /**
     * Positional parameters ?1 and ?2 bind the organization entity and the integer type.
     */
    @SuppressWarnings("unchecked")
    public List<OrganizationBusinessGeometry> findAllBuisnessGeometry(Organization organization, int type) {
        return getEntityManager().createQuery("SELECT og FROM OrganizationBusinessGeometry og where og.organization=?1 and og.type=?2")
                .setParameter(1, organization)
                .setParameter(2, type)
                .getResultList();
    }
}
