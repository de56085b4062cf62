/*
 * Queries and creates Building entities through JPA, mostly by street, town and house number, plus
 * a few queries on other entities and a native floor query. Many finders build their JPQL from
 * "SELECT b FROM Building b" plus getWhereString. That fragment joins GeoObjectFilterItem rows
 * when applyGeometryFilter is set and always includes the town restriction produced by
 * townFilterDelegat. The other finders query directly and skip both filters. Names and numbers are
 * lower-cased and compared against lower() of the columns; LIKE variants either expect wildcards
 * in the argument or append "%" themselves. Full-text lookups get ids from indexInteractor, and
 * resolveIds turns them into entities filtered by the configured towns.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.BuildingDao;
import ru.cyneza.geo.geom.services.GeometryService;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.GeoObjectAllType;
import ru.cyneza.geo.models.geoobject.GeoobjectType;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.StreetType;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.utils.StringToGeoObjectHelper;
import ru.cyneza.geo.search.LuceneInteractor;

public class EJB3BuildingDao extends EJB3Dao<Building> implements
        BuildingDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(EJB3BuildingDao.class);
    /**
     * Full-text index used by findByAddress(String) and findByAddressStartWith. It is assigned
     * only by the two-argument constructor, so with the no-argument constructor it stays null and
     * those two methods throw NullPointerException.
     */
    private LuceneInteractor indexInteractor;
    /**
     * Holds the town ids to restrict by. The same filter feeds the WHERE fragment built by
     * getWhereString and the in-memory filtering in resolveIds, so setting it changes both.
     */
    private TownFilterDelegat townFilterDelegat = new TownFilterDelegat();
    /**
     * Defaults to false. When true, getWhereString joins GeoObjectFilterItem, so only buildings
     * referenced by such a row are returned.
     */
    private boolean applyGeometryFilter;

    public EJB3BuildingDao() {
        super();
    }

    /**
     * Full-text lookups need this constructor, since it is the only place indexInteractor is set.
     */
    public EJB3BuildingDao(EntityManager entityManager, LuceneInteractor indexInteractor) {
        super(entityManager);
        this.indexInteractor = indexInteractor;
    }

    /**
     * Both arguments are used as LIKE patterns after lower-casing, so any wildcards must already
     * be in them: "lenin%" and "12%" match a building "12a" on "Lenina". Null or empty input
     * returns an empty list without querying. Only buildings with no previous sibling are
     * returned.
     */
    public List<Building> findByStreetAndNumberPattern(String streetName, String houseNumber) {
        if (StringUtils.isEmpty(streetName) || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        streetName = streetName.toLowerCase();
        houseNumber = houseNumber.toLowerCase();

        // The condition is appended directly after getWhereString, so it is written without a
        // leading WHERE or AND and uses the alias b.
        Query query = createQueryWithParams(
                "SELECT b FROM Building b"
                        + getWhereString()
                        + "lower(b.street.name) like ?1 and lower(b.number) like ?2 "
                        + "and b.prevSibling is null");


        query.setParameter(1, streetName);
        query.setParameter(2, houseNumber);

        return query.getResultList();
    }

    /**
     * Находит дом однозначно по названию улицы и номеру дома
     *
     * @param streetName     - Название улицы
     * @param buildingNumber - Номер дома
     * @return найденное строение
     */
    public Building findByStreetAndNumber(String streetName, String buildingNumber) {
        // Delegates to the exact, case-insensitive findAllByStreetAndNumber. Exactly one match is
        // returned. Zero matches and several matches both give null, the latter also logging an
        // error, so a caller cannot tell those cases apart by the result.
        List<Building> result = findAllByStreetAndNumber(streetName, buildingNumber);
        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() > 1) {
            LOGGER.error("Unccorrent state in db. Dublicate building with addres {} {}", streetName, buildingNumber);
        }
        return null;

    }

    /**
     * Matches the Street entity itself rather than its name, so same-named streets in other towns
     * are excluded. The number is a caller-supplied LIKE pattern, results are sorted by number,
     * and buildings with a previous sibling are left out.
     */
    public List<Building> findByStreetAndNumberPattern(final Street street, String houseNumber) {
        if (street == null || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        houseNumber = houseNumber.toLowerCase();

        Query query = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "b.street = ?1 and lower(b.number) like ?2 "
                + "and b.prevSibling is null order by b.number");

        query.setParameter(1, street);
        query.setParameter(2, houseNumber);

        return query.getResultList();
    }

    /**
     * Находит дом по названию улицы, городу и части номера (часть сравнивается
     * с помощью LIKE)
     *
     * @param houseNumber - Кусок номера дома
     * @param street      - Искомая улица
     * @return Список найденных строений
     */
    public List<Building> findByStreetNameAndNumberPattern(final Street street, String houseNumber) {
        if (street == null || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        houseNumber = houseNumber.toLowerCase();

        // The street is compared by name and town instead of identity, so buildings on any Street
        // row with that name in the street's town match. Unlike the Street-based pattern search,
        // buildings with a previous sibling are kept.
        Query query = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "b.street.name = ?1 and lower(b.number) like ?2 and "
                + "b.town = ?3 order by b.number");

        query.setParameter(1, street.getName());
        query.setParameter(2, houseNumber);
        query.setParameter(3, street.getTown());

        return query.getResultList();
    }

    /**
     * Builds the same query as findByStreetNameAndNumberPattern: street name plus the street's
     * town, number as a caller-supplied LIKE pattern, sorted by number, with no sibling
     * restriction.
     */
    public List<Building> findByStreetAndNumberPatternWithAllBuildings(
            final Street street, String houseNumber) {
        if (street == null || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        houseNumber = houseNumber.toLowerCase();

        Query query = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "b.street.name = ?1 and lower(b.number) like ?2 and "
                + "b.town = ?3 order by b.number");

        query.setParameter(1, street.getName());
        query.setParameter(2, houseNumber);
        query.setParameter(3, street.getTown());

        return query.getResultList();
    }

    /**
     * Находит дом по городу и части номера (часть сравнивается с
     * помощью LIKE)
     *
     * @param houseNumber - Кусок номера дома
     * @param town        - Искомый город
     * @return Список найденных строений
     */
    public List<Building> findByTownAndNumberPattern(final Town town, String houseNumber) {
        if (town == null || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        houseNumber = houseNumber.toLowerCase();

        // Excludes buildings that have a previous sibling;
        // findByTownAndNumberPatternWithAllBuildings runs the same query without that condition.
        Query query = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "b.town = ?1 and lower(b.number) like ?2 "
                + "and b.prevSibling is null order by b.number");

        query.setParameter(1, town);
        query.setParameter(2, houseNumber);

        return query.getResultList();
    }

    public List<Building> findByTownAndNumberPatternWithAllBuildings(final Town town, String houseNumber) {
        if (town == null || StringUtils.isEmpty(houseNumber)) {
            return new ArrayList<Building>();
        }

        houseNumber = houseNumber.toLowerCase();

        Query query = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "b.town = ?1 and lower(b.number) like ?2 "
                + "order by b.number");

        query.setParameter(1, town);
        query.setParameter(2, houseNumber);

        return query.getResultList();
    }

    /**
     * <p>Метод для поиска сооружения по номеру, улице и городу</p>
     *
     * @param townId         ID города
     * @param streetName     Часть или полное название улицы
     * @param buildingNumber Номер здания
     * @return Найденное здание
     * @throws java.lang.IllegalStateException В случае если найдено несколько зданий и ни одно не выбрано
     */
    public Building findByTownStreetAndNumberFirst(Long townId, String streetName, String buildingNumber) {
        // Narrows the list from findByTownStreetAndNumber, where the street name is a LIKE pattern
        // and can hit several buildings. With several matches, the first one that has no previous
        // sibling but does have a next sibling is returned; otherwise the exception below is
        // thrown. Example: for matches A (no siblings) and B (no previous, next set), B is
        // returned; for A and C, both without a next sibling, the call throws.
        List<Building> list = findByTownStreetAndNumber(townId, streetName, buildingNumber);
        if (list.isEmpty()) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else { // не однозначно распознан адрес, может подходить под короткое и под другие
            for (Building building : list) {
                if (building.getPrevSibling() == null && building.getNextSibling() != null) {
                    return building;
                }
            }
        }

        throw new IllegalStateException(String.format("Not unique building %s, %s for town %s. Use findByTownStreetAndNumber and get List", streetName, buildingNumber, townId));

    }

    /**
     * Метод для поиска сооружения по номеру, улице и городу
     *
     * @param townId         ID города
     * @param streetName     Часть или полное название улицы
     * @param buildingNumber Номер здания
     * @return Найденные здания
     */
    public List<Building> findByTownStreetAndNumber(Long townId, String streetName, String buildingNumber) {
        if (StringUtils.isEmpty(streetName) || StringUtils.isEmpty(buildingNumber)) {
            return new ArrayList<Building>();
        } else {
            streetName = streetName.toLowerCase();
            buildingNumber = buildingNumber.toLowerCase();
            // The street name is a LIKE pattern with caller-supplied wildcards, while the number
            // must match exactly; both are case-insensitive. The town is matched through the
            // street's town, and neither the town filter nor the geometry filter of getWhereString
            // is applied.
            List<Building> result =
                    createQueryWithParams("FROM Building WHERE "
                            + "lower(street.name) like :streetName and "
                            + "lower(number) = :buildingNumber and "
                            + "street.town.id=:townId").setParameter("streetName", streetName).setParameter("buildingNumber", buildingNumber).setParameter(
                            "townId", townId).getResultList();

            return result;
        }
    }

    /**
     * With a street type, the name must match exactly, not as a pattern, together with the type.
     * With a null type the call falls back to findByTownStreetAndNumber, where the name is a LIKE
     * pattern, so the same name argument can match differently in the two branches.
     */
    public List<Building> findByTownStreetStreetTypeAndNumber(Long townId,
                                                              String streetName, StreetType streetType, String buildingNumber) {
        if (StringUtils.isEmpty(streetName) || StringUtils.isEmpty(buildingNumber)) {
            return new ArrayList<Building>();
        } else {
            if (streetType == null) {
                return findByTownStreetAndNumber(townId, streetName, buildingNumber);
            } else {
                streetName = streetName.toLowerCase();
                buildingNumber = buildingNumber.toLowerCase();
                List<Building> result =
                        createQueryWithParams("FROM Building WHERE "
                                + "\tlower(street.name) = :streetName and "
                                + "\tstreet.type= :streetType and "
                                + "\tlower(number) = :buildingNumber and "
                                + "\tstreet.town.id=:townId").setParameter("streetName", streetName).setParameter("streetType", streetType).setParameter(
                                "buildingNumber", buildingNumber).setParameter("townId", townId).getResultList();

                return result;
            }
        }
    }

    /**
     * Находит все дома по названию улицы и номеру дома
     *
     * @param streetName     - Название улицы
     * @param buildingNumber - Номер дома
     * @return Список всех найденных домов
     */
    public List<Building> findAllByStreetAndNumber(String streetName, String buildingNumber) {
        // Uses isBlank, so whitespace-only input also returns early. The empty list returned here
        // is immutable, unlike the new ArrayList some other finders return.
        if (StringUtils.isBlank(streetName) || StringUtils.isBlank(buildingNumber)) {
            return Collections.emptyList();
        } else {
            streetName = streetName.toLowerCase();
            buildingNumber = buildingNumber.toLowerCase();

            // Exact, case-insensitive match on street name and number across all towns. Siblings
            // are kept, so several rows for one address are possible.
            return createQueryWithParams("SELECT b FROM Building b" + getWhereString()
                    + "lower(b.street.name) = ?1 and lower(b.number) = ?2 ")
                    .setParameter(1, streetName)
                    .setParameter(2, buildingNumber)
                    .getResultList();
        }
    }

    /**
     * Returns the text between the FROM entity and the caller's own conditions. With the geometry
     * filter it adds a GeoObjectFilterItem join and ends with "f.geoObject = b and "; otherwise it
     * is " WHERE " plus the town fragment. It assumes Building is aliased b, as every caller here
     * does, including inside the distinct-number subqueries.
     */
    private String getWhereString() {
        return isApplyGeometryFilter() ? ", GeoObjectFilterItem f WHERE " + addTownFilterToWhere() + " f.geoObject = b and " : " WHERE " + addTownFilterToWhere();
    }

    public void setApplyGeometryFilter(boolean applyGeometryFilter) {
        this.applyGeometryFilter = applyGeometryFilter;
    }

    public boolean isApplyGeometryFilter() {
        return applyGeometryFilter;
    }

    /**
     * Exact, case-sensitive match on the building's number, street and town entities, with no
     * filters applied. The building argument must not be null; the result list goes through
     * firstOrNull.
     */
    public Building findBuilding(Building building) {
        return (Building) firstOrNull(getEntityManager().
                createQuery("select b from Building b where " +
                        "b.number=?1 " +
                        "and b.street=?2 " +
                        "and b.town=?3 ").setParameter(1, building.getNumber())
                .setParameter(2, building.getStreet())
                .setParameter(3, building.getTown()).getResultList());
    }

    @Override
    protected <P> List<P> findNotLinkedImpl(Class<P> clazz) {
        return super.findNotLinkedImpl(clazz);
    }

    /**
     * Lists buildings of the given town and street that have no geometryId, ignoring the town and
     * geometry filters and sibling links.
     */
    public List<Building> findNotLinked(Town town, Street street) {
        return getEntityManager().
                createQuery("select b from Building b where " +
                        "b.town=?1 and " +
                        "b.street=?2 " +
                        "and geometryId is null").setParameter(1, town).setParameter(2, street).
                getResultList();
    }

    /**
     * The number is matched as a prefix: "12" becomes "12%" and matches "12", "12a" and "120".
     * buildingNumber must not be null, since toLowerCase is called on it while the query is built.
     */
    public List<Building> findNotLinked(Town town, Street street, String buildingNumber) {
        return getEntityManager().
                createQuery("select b from Building b where " +
                        "b.town=?1 and " +
                        "b.street=?2 and " +
                        "lower(b.number) like ?3 " +
                        "and geometryId is null").setParameter(1, town).setParameter(2, street).setParameter(3, buildingNumber.toLowerCase() + "%").
                getResultList();
    }

    /**
     * Находит все дома по id улицы и номеру дома
     *
     * @param buildingNumber номер дома
     * @param streetId       id улицы
     * @return найденные дома или null, если номер пуст
     */
    public List<Building> findByStreetAndNumber(Long streetId, String buildingNumber) {
        // A blank number returns null rather than an empty list, and findByAddress(Long, Long,
        // String) passes that null straight to its caller.
        if (StringUtils.isBlank(buildingNumber)) {
            return null;
        } else {

            buildingNumber = buildingNumber.toLowerCase();

            // Exact, case-insensitive number on a single street id, keeping only buildings without
            // a previous sibling.
            return createQueryWithParams("SELECT b FROM Building b" + getWhereString()
                    + "b.street.id = ?1 and lower(b.number) = ?2 and b.prevSibling is null")
                    .setParameter(1, streetId)
                    .setParameter(2, buildingNumber)
                    .getResultList();
        }
    }

    /**
     * Находит все дома по id улицы и номеру дома
     *
     * @param buildingNumber номер дома
     * @param streetsId      id улиц
     * @return выборку домов на нескольких ул.
     */
    public List<Building> findByStreetAndNumber(Collection<Long> streetsId,
                                                String buildingNumber) {
        if (StringUtils.isBlank(buildingNumber)) {
            return Collections.emptyList();
        } else {
            if (streetsId == null || streetsId.isEmpty()) {
                return Collections.emptyList();
            }
            // The ids are written into the query text, so [5, 7] becomes "b.street.id in (5,7)".
            // The empty check above keeps that list from being empty.
            String idList = StringUtils.join(streetsId, ",");

            buildingNumber = buildingNumber.toLowerCase();

            // Siblings are not excluded here. Instead, buildings without a previous sibling are
            // sorted first (key 0), followed by those that have one (key 1).
            return createQueryWithParams(new StringBuilder().append("SELECT b FROM Building b").append(getWhereString()).append("b.street.id in (").append(idList).append(") " +
                            "and lower(b.number) = :number ").append(
                            "order by ").append(
                            "\tcase when b.prevSibling is null then 0 ").append(
                            "\telse 1 end").toString()).
                    setParameter("number", buildingNumber).getResultList();
        }
    }

    /**
     * Like the exact multi-street search, except the number becomes a prefix pattern ("12" to
     * "12%") and results are ordered by number, with no sibling ordering or exclusion.
     */
    public List<Building> findByStreetAndiLikeNumber(Collection<Long> streetsId,
                                                     String buildingNumber) {
        if (StringUtils.isBlank(buildingNumber)) {
            return Collections.emptyList();
        } else {
            if (streetsId == null || streetsId.isEmpty()) {
                return Collections.emptyList();
            }
            String idList = StringUtils.join(streetsId, ",");


            buildingNumber = buildingNumber.toLowerCase() + "%";

            return createQueryWithParams(
                    new StringBuilder().
                            append("SELECT b FROM Building b ").
                            append(getWhereString()).
                            append("b.street.id in (").
                            append(idList).
                            append(") and " +
                                    "lower(b.number) like :number  ").
                            append("order by b.number").toString()).
                    setParameter("number", buildingNumber).getResultList();
        }
    }

    /**
     * Returns one building per distinct number. The subquery keeps MIN(b.id) for each number
     * matching the prefix, and the outer query loads those ids sorted by number. Example: ids 3
     * and 9 numbered "12a" plus id 4 numbered "12b", with prefix "12", give ids 3 and 4.
     */
    public List<Building> findByStreetAndiLikeDistinctNumber(Collection<Long> streetsId,
                                                             String buildingNumber) {
        if (StringUtils.isBlank(buildingNumber)) {
            return Collections.emptyList();
        } else {
            if (streetsId == null || streetsId.isEmpty()) {
                return Collections.emptyList();
            }
            String idList = StringUtils.join(streetsId, ",");


            buildingNumber = buildingNumber.toLowerCase() + "%";

            return createQueryWithParams(
                    new StringBuilder().
                            append("select b1 from Building b1 where b1.id in (").
                            append("SELECT MIN(b.id) FROM Building b ").
                            append(getWhereString()).
                            append("b.street.id in (").
                            append(idList).
                            append(") and " +
                                    "lower(b.number) like :number  ").
                            append("group by b.number) ").
                            append("order by b1.number ").toString()).
                    setParameter("number", buildingNumber).getResultList();
        }
    }

    /**
     * Находит дома с таким номером на нескольких улицах, по одному на каждый номер
     *
     * @param streetsId      id улиц
     * @param buildingNumber номер дома
     * @return найденные дома
     */
    public List<Building> findByStreetAndDistinctNumber(Collection<Long> streetsId,
                                                        String buildingNumber) {
        if (StringUtils.isBlank(buildingNumber)) {
            return Collections.emptyList();
        } else {
            if (streetsId == null || streetsId.isEmpty()) {
                return Collections.emptyList();
            }
            String idList = StringUtils.join(streetsId, ",");


            buildingNumber = buildingNumber.toLowerCase();

            // Uses the same MIN(id)-per-number selection as findByStreetAndiLikeDistinctNumber,
            // but with an exact number. The same number found on several of the listed streets
            // therefore collapses to the building with the lowest id.
            return createQueryWithParams(
                    new StringBuilder().
                            append("select b1 from Building b1 where b1.id in (").
                            append("SELECT MIN(b.id) FROM Building b ").
                            append(getWhereString()).
                            append("b.street.id in (").
                            append(idList).
                            append(") and " +
                                    "lower(b.number) = :number  ").
                            append("group by b.number) ").
                            append("order by b1.number ").toString()).
                    setParameter("number", buildingNumber).getResultList();
        }
    }

    @Override
    public Class<Building> getPersitentClass() {
        return Building.class;
    }

    /**
     * A null town or empty number returns null. Unlike findByStreetAndNumber(Long, String), this
     * keeps buildings that have a previous sibling.
     */
    public List<Building> findByTownAndNumber(Long town, String buildingNumber) {
        if (town == null || StringUtils.isEmpty(buildingNumber)) {
            return null;
        } else {
            return createQueryWithParams("SELECT b FROM Building b" + getWhereString()
                    + "b.town.id = ?1 and lower(b.number) = ?2")
                    .setParameter(1, town)
                    .setParameter(2, buildingNumber.toLowerCase())
                    .getResultList();
        }
    }

    /**
     * Находит дома по городу или улице и номеру.
     * Если не заданы ни город, ни улица, или номер пуст, возвращает пустой список.
     * При поиске по городу и номеру четные/нечетные копии домов не отсеиваются.
     *
     * @param town     Идентификатор города
     * @param street   Идентификатор улицы
     * @param building Номер дома
     * @return Подходящие строения
     */
    @Deprecated
    public List<Building> findByNumberStreetOrTown(Long town, Long street,
                                                   String building) {
        return findByAddress(town, street, building);
    }

    public List<Building> findByAddress(Long town, Long street,
                                        String bulding) {
        // The street id wins when both ids are given. A whitespace-only number passes isNotEmpty
        // here; the street path then treats it as blank and returns null, while the town path
        // queries with it.
        if ((town != null || street != null) && StringUtils.isNotEmpty(bulding)) {
            if (street != null) {
                return findByStreetAndNumber(street, bulding);
            } else {
                return findByTownAndNumber(town, bulding);
            }
        } else {
            return new ArrayList<Building>();
        }
    }

    /**
     * Requires a town and a non-empty number, and accepts a street only if it belongs to a town
     * with the same id. Every check throws IllegalArgumentException before persist is called, so a
     * rejected call hands nothing to the EntityManager.
     */
    public Building createByNumberStreetOrTown(Town town, Street street, String building) {
        if (town != null && !StringUtils.isEmpty(building)) {
            if (street != null && street.getTown() == null) {
                throw new IllegalArgumentException(String.format("Street: %s doesnt have town property", street));
            }

            Building result = new Building();

            result.setNumber(building);
            result.setTown(town);
            if (street != null) {
                if (!street.getTown().getId().equals(town.getId())) {
                    throw new IllegalArgumentException(String.format("Different town s: %s != t: %s", street.getTown(), town));
                }
                result.setStreet(street);
            }
            getEntityManager().persist(result);
            return result;
        } else {
            throw new IllegalArgumentException(String.format("Null args: t[%s], b[%s]", town, building));
        }
    }

    @Override
    public List<Building> resolveIds(List<Long> ids) {
        // Without a town filter, the superclass result is returned unchanged. Otherwise a loaded
        // building is kept only if its town id is in getFilterByTowns, and buildings without a
        // town are dropped, so the result can be shorter than ids.
        if (!isFilterSet()) {
            return super.resolveIds(ids);
        } else {
            List<Building> streets = super.resolveIds(ids);
            return (List<Building>) CollectionUtils.select(streets, new Predicate() {
                public boolean evaluate(Object o) {
                    Building b = (Building) o;
                    if (b.getTown() == null) {
                        return false;
                    }
                    for (long id : getFilterByTowns()) {
                        if (b.getTown().getId() == id) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The ids set here also change the WHERE fragment of later queries, not just resolveIds.
     */
    public void setFilterByTowns(long[] ids) {
        townFilterDelegat.setFilterByTowns(ids);
    }

    public String addTownFilterToWhere() {
        return townFilterDelegat.addTownFilterToWhere();
    }

    public long[] getFilterByTowns() {
        return townFilterDelegat.getFilterByTowns();
    }

    public List<Building> findByAddress(String address) {
        // The index returns ids of buildings whose address starts with the text; resolveIds loads
        // them and applies the town filter.
        return resolveIds(indexInteractor.findsBuildingsByAddressStartWith(address));
    }

    public List<Building> findByAddressStartWith(String address) {
        return resolveIds(indexInteractor.findsBuildingsByAddressStartWithEx(address));
    }

    public List<Building> findByAddressExact(String address) {
        // Stop words are removed before parsing. Both a street and a building part are required;
        // otherwise the method returns an empty list.
        StringToGeoObjectHelper.ParseResult parseResult = StringToGeoObjectHelper.parseAddress(StringToGeoObjectHelper.removeGeoStopWords(address));
        if (StringUtils.isBlank(parseResult.getStreet()) || StringUtils.isBlank(parseResult.getBuilding())) {
            return new ArrayList<Building>();
        }
        List<Building> resultList = createQueryWithParams("SELECT b FROM Building b"
                + getWhereString()
                + "lower(b.street.name) = ?1 and lower(b.number) = ?2 ")
                .setParameter(1, parseResult.getStreet().toLowerCase())
                .setParameter(2, parseResult.getBuilding().toLowerCase())
                .getResultList();


        /*
         * Нашли все дома, теперь из них надо выбрать только, с уникальными РГО
         */
        HashMap<Long, Building> buildingMap = new HashMap<Long, Building>();

        // Keys each building by the id of its first geo-object from GeometryService, so buildings
        // sharing one keep only the last seen. Example: three matches, two of which map to
        // geo-object 10, give two results. The order follows the HashMap, not the query.
        for (Building b : resultList) {
            GeoObject first = GeometryService.getInstance().findFirstGeoobject(b);
            buildingMap.put(first.getId(), b);
        }

        return new ArrayList<Building>(buildingMap.values());
    }

    public boolean isFilterSet() {
        return townFilterDelegat.isFilterSet();
    }

    public Building findOrCreateOnlyTownBuilding(Town town) {
        if (town == null) {
            throw new IllegalArgumentException("Town is null");
        }
        // Looks for a town-only placeholder: a building of that town with street, building_number
        // and geometryId all null. The first one is returned if several exist; otherwise one with
        // only the town set is persisted and returned.
        List<Building> list = createQueryWithParams("from Building where street is null and building_number is null and town = :t and geometryId is null ")
                .setParameter("t", town).getResultList();
        if (list.size() > 0) {
            return list.get(0);
        } else {
            Building result = new Building();
            result.setTown(town);
            getEntityManager().persist(result);
            return result;
        }
    }


    /**
     * Найти дом по городу, улице и номеру дома
     *
     * @param town     название города
     * @param street   название улицы
     * @param building номер дома
     * @return найденные дома
     */
    @Deprecated
    public List<Building> findByNumberStreetOrTown(String town, String street, String building) {
        return findByAddress(town, street, building);
    }

    public List<Building> findByAddress(String town, String street, String bulding) {
        if (town != null && street != null && bulding != null) {
            // Exact, case-insensitive match on street name, number and the building's own town
            // name. Any null argument gives an empty list, and no filters apply.
            return createQueryWithParams("from Building " +
                    "where lower(street.name) = :street " +
                    "and lower(number) = :building " +
                    "and lower(town.name) = :town").setParameter("town", town.toLowerCase()).
                    setParameter("street", street.toLowerCase()).
                    setParameter("building", bulding.toLowerCase()).getResultList();
        } else {
            return new ArrayList<Building>();
        }
    }

    /**
     * Обязательны все параметры
     *
     * @param town       название города
     * @param street     название улицы
     * @param streetType тип улицы
     * @param building   номер дома
     * @return найденные дома
     */
    public List<Building> finbByAddress(String town,
                                        String street, StreetType streetType, String building) {
        if (town != null && street != null && streetType != null
                && building != null) {

            // Unlike findByAddress(String, String, String), the town name is taken from the
            // street's town, and the street type must match as well.
            return createQueryWithParams("from Building "
                    + "where lower(street.name) = :street "
                    + "and street.type = :streetType "
                    + "and lower(number) = :building "
                    + "and lower(street.town.name) = :town")
                    .setParameter("town", town.toLowerCase())
                    .setParameter("street", street.toLowerCase())
                    .setParameter("streetType", streetType)
                    .setParameter("building", building.toLowerCase())
                    .getResultList();
        } else {
            return new ArrayList<Building>();
        }
    }


    /**
     * Находит дубликаты домов в городе
     * В выборке выводятся 2 одинаковых
     *
     * @param town город
     * @return найденные дубликаты
     */
    public List<Building> findDuplicatesForTown(Town town) {
        if (town == null) {
            return new ArrayList<Building>();
        }

        // The self-join pairs distinct buildings on the same street and town whose numbers are
        // equal once spaces are removed, so "12 a" and "12a" count as duplicates. Each building
        // appears once per other duplicate, so a group of three yields each building twice.
        StringBuilder builder = new StringBuilder()
                .append("select b1 from Building b1, Building b2 where ")
                .append("not(b1.id = b2.id) and replace(b1.number,' ','')")
                .append("= replace(b2.number,' ','') and b1.street = b2.street and ")
                .append("b1.town = b2.town and b1.town = :town order by b1.street.id, replace(b1.number,' ','')");

        return createQueryWithParams(builder.toString()).
                setParameter("town", town).getResultList();
    }

    public List<Building> findByGeometryId(long geometryId) {
        return createQueryWithParams("from Building where geometryId=:geometryId order by geometryId")
                .setParameter("geometryId", geometryId).getResultList();
    }

    public List<Building> findByStreet(Street street) {
        // Buildings on the street without a previous sibling, sorted by number, with no town or
        // geometry filter.
        return createQueryWithParams("SELECT b FROM Building b WHERE " +
                " b.street = ?1 " +
                " and b.prevSibling is null " +
                " order by b.number")
                .setParameter(1, street)
                .getResultList();
    }

    public List<GeoObjectAllType> findByQueryAndBranchAndType(String query, RSBranch rsBranch, GeoobjectType geoobjectType) {
        // Queries GeoObjectAllType rather than Building, limited to the branch's towns and one
        // type. The name is a prefix match against lower(b.name), but query is not lower-cased
        // here, so callers must pass it in lower case.
        return createQueryWithParams("SELECT b FROM GeoObjectAllType b, RSBranch rs where rs = :rsBranch and b.town in elements(rs.towns) " +
                "and b.geoobjectType = :geoobjectType " +
                "and lower(b.name) like :query order by b.name ")
                .setParameter("rsBranch", rsBranch)
                .setParameter("geoobjectType", geoobjectType)
                .setParameter("query", query + "%")
                .getResultList();
    }

    public Number getMaxFloor(List<Long> buildingIds) {
        if (buildingIds == null || buildingIds.isEmpty()) {
            return null;
        }

        // Null or empty ids return null before querying. The ids are written into the query text,
        // and max also yields null when no row matches or all floors are null.
        Query query = createQueryWithParams(String.format("SELECT max(floor) FROM Building WHERE ID in (%s)", StringUtils.join(buildingIds, ",")));
        return (Number) query.getSingleResult();
    }

    public Number getMaxFloorInGeoobject(Long geoobjectId) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select max(b.floor) from");
        sql.append(" BuildingPrimitive b");
        sql.append(" INNER JOIN geoobject g ON g.infrastructure_id = b.infrastructure_id");
        sql.append(" where g.id = :id");
        // Native SQL: joins BuildingPrimitive to geoobject through infrastructure_id and takes the
        // highest floor for the given geo-object id; the one-row result goes through firstOrNull.
        return (Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString()).setParameter("id", geoobjectId).getResultList());
    }


}
