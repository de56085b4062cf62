/*
 * Data access for District entities, using the EJB3Dao helpers to find districts by name, by town
 * or by name prefix, and the buildings that reference a district. The town-scoped queries go
 * through createQueryWithParams, so the DAO's resultLimit caps them, while findBuildings and
 * findDistrict are built directly and are not capped.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.DistrictDao;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.building.Building;

public class EJB3DistrictDao extends EJB3Dao<District> implements DistrictDao {

    public EJB3DistrictDao() {
    }

    public EJB3DistrictDao(EntityManager entityManager) {
        super(entityManager);
    }

    public District findByName(String name) {
        // Case-sensitive exact match on name; if several districts share the name, the first one
        // returned is used.
        return findFirstByProperty("name", name);
    }

    public List<Building> findBuildings(District district) {
        return getEntityManager().createQuery("select o from " + Building.class.getName() + " o where o.district =?1")
                .setParameter(1, district).getResultList();
    }

    /**
     * Returns null before querying unless the probe has a non-empty name and a town that has an
     * id. The lowercased name is compared with "like" but without an added wildcard, so it matches
     * the whole name case-insensitively, with % or _ in the name acting as wildcards.
     */
    public District findDistrict(District district) {
        if (StringUtils.isEmpty(district.getName()) || district.getTown() == null || district.getTown().getId() == null)
            return null;
        return (District) firstOrNull(getEntityManager().createQuery("select d from District d where lower(d.name) like ?1 and d.town=?2")
                .setParameter(1, district.getName().toLowerCase())
                .setParameter(2, district.getTown())
                .getResultList());
    }

    @Override
    public Class<District> getPersitentClass() {
        return District.class;
    }

    public List<District> getAllInTown(Long townId) {
        return createQueryWithParams("from District where town.id = :town")
                .setParameter("town", townId).getResultList();
    }

    /**
     * The prefix is lowercased and given a trailing %, so "Len" matches "Leninsky" within the
     * given town.
     */
    public List<District> findAllStartWithInTown(String name, Long townId) {
        return createQueryWithParams(
                "from District where town.id = :town " +
                        "and lower(name) like :name"
        ).setParameter("town", townId)
                .setParameter("name", name.toLowerCase() + "%").getResultList();
    }

}
