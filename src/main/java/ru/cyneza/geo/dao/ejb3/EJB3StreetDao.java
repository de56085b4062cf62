/*
 * Finds streets by name, type and town through JPQL, and by name prefix through the Lucene
 * interactor. Most queries keep only streets whose prevSibling is null. Several queries add
 * addTownFilterToWhere right after WHERE, and resolveIds drops streets outside the filtered towns.
 * The town filter is held in a TownFilterDelegat and set through setFilterByTowns before those
 * queries run.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.StreetDao;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.StreetType;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.search.LuceneInteractor;

public class EJB3StreetDao extends EJB3Dao<Street> implements StreetDao {

    /**
     * Holds the town id filter that addTownFilterToWhere, getFilterByTowns and isFilterSet read.
     */
    private TownFilterDelegat townFilterDelegat = new TownFilterDelegat();

    private LuceneInteractor indexInteractor;

    public EJB3StreetDao(EntityManager entityManager, LuceneInteractor indexInteractor) {
	super(entityManager);
	this.indexInteractor = indexInteractor;
    }

	/**
	 * Leaves indexInteractor null, so findByName needs the two-argument constructor.
	 */
	public EJB3StreetDao() {
	}

	/**
	 * Uses LIKE but adds no wildcard, so the name matches whole, ignoring case, unless the caller
	 * supplies % or _. A blank name returns null.
	 */
	public Street findByNameAndTypeAndTown(String name, StreetType type, Town town) {
		if (StringUtils.isBlank(name)) {
	    return null;
		}
		name = name.toLowerCase();
		return (Street) firstOrNull(createQueryWithParams("SELECT s FROM Street s WHERE lower(s.name) like :name and " + "s.town=:town and s.type=:type " +
				"and s.prevSibling is null")
				.setParameter("name", name).setParameter("town", town).setParameter("type", type)
				.getResultList());
	}

	@SuppressWarnings({"JpaQueryInspection"})
	public Street findByNameAndTypeAndTown(String name, String type, Town town) {
		if (StringUtils.isBlank(name)) {
	    return null;
		}
		name = name.toLowerCase();
		type = type.toLowerCase();
		return (Street) firstOrNull(createQueryWithParams("SELECT s FROM Street s WHERE lower(s.name)=:name and " +
				"s.town=:town and lower(s.type.name)=:type and s.prevSibling is null").setParameter("name", name)
				.setParameter("town", town).setParameter("type", type).getResultList());
	}

	/**
	 * Unlike the other lookups, this one has no prevSibling condition and no blank check, so any
	 * street in the town can match.
	 */
	public Street findByNameAndTown(String name, Town town) {
		name = name.toLowerCase();
		return (Street) firstOrNull(createQueryWithParams("SELECT s FROM Street s  WHERE lower(s.name) = :streetName and s.town= :town")
						.setParameter("streetName", name.toLowerCase()).setParameter("town", town).getResultList());
	}

    /**
     * The Lucene result ids go through the overridden resolveIds, so the town filter applies here
     * as well.
     */
    public List<Street> findByName(String name) {
    	return resolveIds(indexInteractor.findStreetsByNameStartWith(name));
    }

    @SuppressWarnings({"JpaQueryInspection"})
    public List<Street> findByNameStartWith(String name) {
	if (StringUtils.isBlank(name)) {
	    return Collections.emptyList();
	}
	// Adds a trailing % if it is missing, so "len" becomes "len%" and matches every name starting
	// with it, ignoring case.
	if (!name.endsWith("%")) {
	    name = name + "%";
	}
	name = name.toLowerCase();

	// The town fragment is inserted right after WHERE, so it must be empty or end with a
	// connective for the query to parse.
	Query query = applyResultLimit(createQueryWithParams("FROM Street s WHERE " + addTownFilterToWhere() + " lower(s.name) like ?1 and s.prevSibling is null"))
		.setParameter(1, name);
	return (List<Street>)query.getResultList();
    }

	@SuppressWarnings({"JpaQueryInspection"})
	public List<Street> findByNameAndTypeStartWith(String name, StreetType type) {
		if (StringUtils.isBlank(name)) {
			return Collections.emptyList();
		}
		if (!name.endsWith("%")) {
			name = name + "%";
		}

		return (List<Street>) applyResultLimit(createQueryWithParams("FROM Street s WHERE " + addTownFilterToWhere() + " lower(s.name) like :name and s.type = :type and s.prevSibling is null"))
				.setParameter("name", name.toLowerCase()).setParameter("type", type).getResultList();
	}

    @Override
    public Class<Street> getPersitentClass() {
	return Street.class;
    }

	/**
	 * A null town or blank street returns an empty list. Positional parameter 1 is the town id and
	 * 2 is the lowercase prefix pattern.
	 */
	public List<Street> findAllByNameAndTown(Long town, String street) {
		if (town == null || StringUtils.isBlank(street)) return Collections.emptyList();
		if (!street.endsWith("%")) {
			street += "%";
		}
		return createQueryWithParams("FROM Street s WHERE s.town.id = ? and lower(s.name) like ? and s.prevSibling is null")
				.setParameter(1, town).setParameter(2, street.toLowerCase()).getResultList();
	}

	/**
	 * Exact-name version of findAllByNameAndTown. It uses isEmpty instead of isBlank, so a
	 * whitespace-only name still runs the query.
	 */
	public List<Street> findAllByNameAndTownEx(Long town, String street) {
		if (town == null || StringUtils.isEmpty(street)) return Collections.emptyList();
		return createQueryWithParams("FROM Street s WHERE s.town.id = ? and lower(s.name) = ? and s.prevSibling is null")
				.setParameter(1, town).setParameter(2, street.toLowerCase()).getResultList();

	}

    @Override
    public Street getLike(Street object) {
        @SuppressWarnings("JpaQueryInspection") Query query =
                createQueryWithParams("from Street s where " + addTownFilterToWhere() + " lower(s.name) = ? and s.town = ? and s.prevSibling is null")
                        .setParameter(1, object.getName().toLowerCase()).setParameter(2, object.getTown());
        return (Street) firstOrNullCheck(query.getResultList());
    }

	public void setFilterByTowns(long[] ids) {
		townFilterDelegat.setFilterByTowns(ids);
	}

	public String addTownFilterToWhere() {
		return townFilterDelegat.addTownFilterToWhere();
	}

	public long[] getFilterByTowns() {
		return townFilterDelegat.getFilterByTowns();
	}

	public boolean isFilterSet() {
		return townFilterDelegat.isFilterSet();
	}

    /**
     * Returns the town's streets with a null geometryId. The named version below also requires a
     * lowercase name prefix.
     */
    public List<Street> findNotLinked(Town town) {
        return createQueryWithParams("SELECT s FROM Street s " +
                "WHERE s.town=?1 and geometryId is null").setParameter(1, town).getResultList();
    }

    public List<Street> findNotLinked(Town town, String name) {
        return createQueryWithParams("SELECT s FROM Street s " +
                "WHERE s.town=?1 and lower(s.name) like ?2 and geometryId is null")
                .setParameter(1, town).setParameter(2, name.toLowerCase() + "%").getResultList();
    }

    /**
     * Returns every street of the town, including those that have a prevSibling.
     */
    public List<Street> findAllInTown(long townId) {
        return createQueryWithParams("from Street where town.id =?1").setParameter(1, townId).getResultList();
    }

	@Override
	public List<Street> resolveIds(List<Long> ids) {
		if (isFilterSet()) {
			List<Street> streets = super.resolveIds(ids);
			return (List<Street>) CollectionUtils.select(streets, new Predicate() {
				public boolean evaluate(Object o) {
					Street s = (Street) o;
					if (s.getTown() == null) return false;
					for (long id:getFilterByTowns()) {
						if (s.getTown().getId() == id) return true;
					}
					return false;
				}
			});
		}
		return super.resolveIds(ids);
	}

	/**
	 * Matches the town by its exact lowercase name and the street by a lowercase prefix. An empty
	 * town or street returns an empty list.
	 */
	public List<Street> findAllByNameAndTown(String town, String street) {
		if (StringUtils.isEmpty(town) || StringUtils.isEmpty(street)) return new ArrayList<Street>();
		return createQueryWithParams("from Street where lower(name) like :street and lower(town.name) = :town and prevSibling is null")
				.setParameter("town", town.toLowerCase()).setParameter("street", street.toLowerCase() + "%").getResultList();
	}
}
