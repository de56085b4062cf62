/*
 * Looks up Town entities and the districts and streets that belong to a town, using JPQL through
 * the inherited helpers and native SQL where the query reads link or inheritance tables directly.
 * Town names are matched on their lower-cased form, either exactly or as a prefix ending in %.
 * Single-result methods take the first row of a list through firstOrNull or firstOrNullCheck, so
 * more than one match never throws. Native id results are converted to long one by one.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;

public class EJB3TownDao extends EJB3Dao<Town> implements TownDao {

    public EJB3TownDao() {
        super();
    }

    public EJB3TownDao(EntityManager em) {
        super(em);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Long> findAllTownIdsInRsBranch(Long branchId) {
        String sql = "select town_id from rsbranchs_towns_link where rsbranch_id =:branchId";

        // The native column's Java type depends on the driver, so it is read as Number and
        // converted with longValue().
        List<Number> townIds = getEntityManager().createNativeQuery(sql).setParameter("branchId", branchId).getResultList();

        List<Long> result = new ArrayList<Long>();
        for (Number townId : townIds) {
            result.add(townId.longValue());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Town> findByNameOrPhoneCode(String townName, String phoneCode) {
        // Both inputs become prefixes, so "Mos" becomes "Mos%" and is then lower-cased to "mos%"
        // when bound.
        if (phoneCode != null) {
            phoneCode = phoneCode + "%";
        }

        if (townName != null) {
            townName = townName + "%";
        }

        StringBuilder sql = new StringBuilder("SELECT t.* ");
        sql.append(" FROM geoobject t ");
        // dtype = 'Town' picks town rows out of the shared geoobject table. A town with a null
        // phonecode is excluded even when its name matches, and rows are sorted by name.
        sql.append(" WHERE t.dtype = 'Town' AND (lower(t.name) LIKE :townName OR  t.phonecode LIKE :phonecode)");
        sql.append(" AND t.phonecode is not null");
        sql.append(" ORDER BY t.name");

        return getEntityManager().createNativeQuery(sql.toString(), Town.class).setParameter("townName", townName.toLowerCase())
                .setParameter("phonecode", phoneCode.toLowerCase()).getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<District> getDistrictsOf(Town town) {
        return getEntityManager().createQuery("select d from District d where d.town =:town").setParameter("town", town)
                .getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Street> getStreetsOf(Town town) {
        return getEntityManager().createQuery("select s from Street s where s.town =?1").setParameter(1, town).getResultList();
    }

    @Override
    public Class<Town> getPersitentClass() {
        return Town.class;
    }

    @Override
    public Town findByName(String name) {
        return firstOrNull(findAllByName(name));
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Town> findAllByName(String name) {
        // A null or empty name returns the shared immutable empty list, so callers must not add to
        // the result.
        if (StringUtils.isEmpty(name)) {
            return Collections.EMPTY_LIST;
        }
        return createQueryWithParams("from Town t where lower(t.name) = :name").setParameter("name", name.toLowerCase())
                .getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Town> findByNameAndTownType(String name, TownType townType) {
        // Without a type, the search falls back to name only.
        if (townType == null) {
            return findAllByName(name);
        }
        return createQueryWithParams("from Town t where lower(t.name) = :name and t.type=:townType ")
                .setParameter("name", name.toLowerCase()).setParameter("townType", townType).getResultList();
    }

    @Override
    public Town getLike(Town object) {
        // Positional ? parameters are bound as 1 and 2, so a town matches on its lower-cased name
        // within the same region object.
        return (Town) firstOrNullCheck(createQueryWithParams("from Town t where lower(t.name) = ? and t.region = ?")
                .setParameter(1, object.getName().toLowerCase()).setParameter(2, object.getRegion()).getResultList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Town> findTownsStartWith(String name) {
        if (StringUtils.isEmpty(name)) {
            return Collections.EMPTY_LIST;
        }
        // Prefix search: "sa" is bound as "sa%" and matches every town whose lower-cased name
        // starts with it.
        return createQueryWithParams("from Town t where lower(t.name) like :name").setParameter("name", name.toLowerCase() + "%")
                .getResultList();
    }

    @Override
    public Town findByNameAndType(String name, TownType type) {
        return (Town) firstOrNull(getEntityManager().createQuery("select t from Town t where lower(t.name)=:name and t.type=:type")
                .setParameter("name", name.toLowerCase()).setParameter("type", type).getResultList());
    }

    @Override
    public Town findByNameAndType(String name, String type) {
        // The type is matched by the lower-cased name of the town's type entity, not by the entity
        // itself; lower-casing the name again when binding changes nothing.
        name = name.toLowerCase();
        type = type.toLowerCase();
        return (Town) firstOrNull(getEntityManager()
                .createQuery("select t from Town t where lower(t.name)=:name and lower(t.type.name)=:type")
                .setParameter("name", name.toLowerCase()).setParameter("type", type).getResultList());
    }
}
