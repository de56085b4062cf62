/*
 * Looks up RSBranch records and the data tied to them: their towns, organizations, employee users,
 * WebTown entries, bounding boxes and geo-IP matches. All of it goes through the EntityManager
 * that EJB3Dao provides. Most methods build a JPQL/HQL query with createQueryWithParams and bind
 * named parameters. A few run native SQL that applies spatial functions to rsbranch.bounds, or
 * tests the ip_range column of geoipdb. Single-result lookups hand the whole result list to
 * firstOrNull rather than calling getSingleResult. The class declares no fields of its own.
 */
package ru.cyneza.geo.dao.ejb3;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.WebTown;

public class EJB3RSBranchDao extends EJB3Dao<RSBranch> implements RSBranchDao {

    public EJB3RSBranchDao() {
        super();
    }

    public EJB3RSBranchDao(EntityManager entityManager) {
        super(entityManager);
    }

    /**
     * Gives the EJB3Dao base the entity class that its inherited generic operations act on.
     */
    @Override
    public Class<RSBranch> getPersitentClass() {
        return RSBranch.class;
    }

    @Override
    public List<RSBranch> findAllByNameStartWith(String name) {
        // A null, empty or whitespace-only prefix returns an empty list before any query runs.
        // Otherwise a bare '%' pattern could match every branch.
        if(StringUtils.isBlank(name)) {
            return new ArrayList<RSBranch>();
        }
        // Turns the input into a prefix pattern: 'Nor' becomes 'Nor%', and input already ending in
        // '%' is left as is. Any '%' or '_' inside the input still acts as a LIKE wildcard.
        if (!name.endsWith("%")) {
            name = name + "%";
        }
        // Both the column and the pattern are lower-cased, so 'nor%' matches a branch named
        // 'North'.
        return this.<RSBranch>createQueryWithParams("from RSBranch b where lower(b.name) like :name").setParameter("name", name.toLowerCase()).getResultList();
    }

    @Override
    public List<RSBranch> findAllByName(String name) {
        return findAllByProperty("name", name, true, "");
    }

    @Override
    public RSBranch findByMainTown(long townId) {
        // Uses a positional '?' parameter bound at index 1, unlike the named parameters elsewhere.
        // It matches the branch whose mainTown has the given id.
        return firstOrNull(this.<RSBranch>getEntityManager().createQuery("from RSBranch where mainTown.id = ?").setParameter(1, townId).getResultList());
    }

    @Override
    public RSBranch findByTown(long townId) {
        // Joins each branch with its towns collection, so a branch is found when any of its towns
        // has the id. If several branches list that town, firstOrNull chooses from the list.
        return firstOrNull(this.<RSBranch>createQueryWithParams("select b from RSBranch b, IN(b.towns) t where t.id = :id").setParameter("id", townId).getResultList());
    }

    @Override
    public List<RSBranch> findAllByTownIds(List<Long> ids) {
        // A null or empty id list returns an empty list here, because joining an empty list would
        // put 'in ()' into the query text.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<RSBranch>();
        }
        // The ids are written into the query text joined with ', ', so ids 3 and 7 give 'in (3,
        // 7)'. Without DISTINCT, a branch that holds both towns can appear once per matching town.
        return getEntityManager().createQuery(String.format("select b from RSBranch b, IN(b.towns) t where t.id in (%s)", StringUtils.join(ids, ", "))).getResultList();
    }

    @Override
    public RSBranch findForTown(List<String> townNames) {
        // Each name goes through escapeSql, which doubles single quotes. The names are joined with
        // "','" and wrapped in the outer quotes, so names Ab and C'd give ('Ab','C''d'). An empty
        // list gives (''), which matches only a town with an empty name.
        String towns = StringUtils.join(
                        CollectionUtils.collect(townNames,
                        new Transformer() {
                            public Object transform(Object arg0) {
                                return StringEscapeUtils.escapeSql((String) arg0);
                            }
                        }), "','");
        // Matches towns by name equality against the listed names. The branch owning the first
        // returned town row is picked by firstOrNull.
        return firstOrNull(this.<RSBranch>createQueryWithParams("select b from RSBranch b, IN(b.towns) t where t.name in ('" + towns + "')").getResultList());
    }

    @Override
    public List<Organization> findAllOrganizationsInBranch(Long branchId) {
        // Lists organizations whose building's town is one of the branch's towns. It skips
        // archived ones and any with a parent, so only top-level organizations remain.
        return this.<Organization>createQueryWithParams("select o from Organization o, RSBranch b where b.id = :id and o.building.town in elements(b.towns) and o.archive = false and o.parent is null").setParameter("id", branchId).getResultList();
    }

    @Override
    public Long getOrganizationCountByBranchAndTag(Long branchId, Long tagId) {
        // Counts organizations in the branch's towns that carry the tag; unlike
        // findAllOrganizationsInBranch, archived and child organizations are counted too. The
        // count is read as Number and widened with longValue, so any numeric type the provider
        // returns is accepted.
        return ((Number) createQueryWithParams("select count(*) from Organization o, RSBranch b, IN(o.tags) t where b.id = :branch and o.building.town in elements(b.towns) and t.id = :tag").setParameter("branch", branchId).setParameter("tag", tagId).getSingleResult()).longValue();
    }

    @Override
    public List<User> findAllInBranch(long branchId) {
        // Reaches users through every Employee row of the branch, following person.user.
        return createQueryWithParams("select e.person.user from Employee e where e.branch.id = :id").setParameter("id", branchId).getResultList();
    }

    @Override
    public List<User> findAllInBranchWithRole(long branchId, long roleId) {
        // Follows the same path, narrowed by joining the user's roles and keeping rows with the
        // given role id.
        return createQueryWithParams("select e.person.user from Employee e, IN(e.person.user.roles) r where e.branch.id = :id and r.id = :roleId ").setParameter("id", branchId).setParameter("roleId", roleId).getResultList();
    }

    @Override
    public List<WebTown> findAllEnabled() {
        // Returns all enabled WebTown rows sorted by position; this query has no branch filter.
        return createQueryWithParams("from WebTown where enabled = true order by position").getResultList();
    }

    @Override
    public List<RSBranchLocation> findAllEnabledRsbranchLocation() {
        // Reads each branch's bounding box from the bounds geometry with the
        // ST_XMin/ST_YMin/ST_XMax/ST_YMax functions. The join keeps only branches whose main town
        // has an enabled webtown row.
        StringBuilder sql = new StringBuilder("select ");
        sql.append(" r.id, ST_XMin(r.bounds) as minX, ST_YMin(r.bounds) as minY,");
        sql.append(" ST_XMax(r.bounds) as maxX, ST_YMax(r.bounds) as maxY, maintown_id");
        sql.append(" from");
        sql.append(" rsbranch r");
        sql.append(" INNER JOIN webtown w ON w.town_id = r.maintown_id");
        sql.append(" WHERE w.enabled = true");
        // Each row comes back as Object[] in select order: id, minX, minY, maxX, maxY,
        // maintown_id.
        List<Object[]> objects = (List<Object[]>) getEntityManager().createNativeQuery(sql.toString()).getResultList();
        List<RSBranchLocation> result = new ArrayList<RSBranchLocation>(objects.size());
        RSBranchLocation location;
        for(Object[] o : objects) {
            location = new RSBranchLocation();
            // The casts expect the id columns as BigInteger and the box values as Double. A column
            // returning another Java type would fail here with ClassCastException.
            location.setId(((BigInteger) o[0]).longValue());
            location.setMinX((Double) o[1]);
            location.setMinY((Double) o[2]);
            location.setMaxX((Double) o[3]);
            location.setMaxY((Double) o[4]);
            location.setMainTownId(((BigInteger) o[5]).longValue());
            result.add(location);
        }
        return result;
    }

    @Override
    public WebTown findWebTownByTown(long townId) {
        return firstOrNull(createQueryWithParams("from WebTown where town.id = :id")
                .setParameter("id", townId).getResultList());
    }

    @Override
    public RSBranch findForCoordinate(double x, double y) {
        // Builds the point as text of the form POINT(x y) with SRID 3395, by concatenating the
        // bound x and y, and tests it against bounds with st_intersects. The inner join limits
        // candidates to branches whose main town has a webtown row, enabled or not.
        Query query = getEntityManager().createNativeQuery(
                "select b.* from rsbranch b " +
                " INNER JOIN webtown w ON w.town_id = b.maintown_id " +
                " where st_intersects(geomfromtext('POINT('||:x||' '||:y||')', 3395), b.bounds) ",
                RSBranch.class
        ).setParameter("x", x).setParameter("y", y);

        return firstOrNull(query.getResultList());
    }

    @Override
    public WebTown findWebTownByKey(String key) {
        return firstOrNull(createQueryWithParams("from WebTown where key = :key").setParameter("key", key).getResultList());
    }

    @Override
    public List<Town> findByNameLike(RSBranch rsbranch, String query) {
        // Writes the branch's town ids into the query as an 'in' list, while the branch id is
        // bound separately. The search text is lower-cased and given a trailing '%', so 'nor'
        // matches towns whose names start with 'Nor'.
        return createQueryWithParams("select t from Town t, RSBranch b where lower(t.name) like :name and b.id = :branch and t.id in (" + StringUtils.join(rsbranch.getTownsIds(),",") + ")")
                .setParameter("name", query.toLowerCase() + '%')
                .setParameter("branch", rsbranch.getId())
                .getResultList();
    }

    @Override
    public int getIpBaseCount() {
        // The native count(*) is read as BigInteger and then narrowed to int with intValue.
        BigInteger result = (BigInteger) getEntityManager().createNativeQuery("select count(*) from geoipdb").getSingleResult();
        return result.intValue();
    }

    @Override
    public WebTown findWebTownByIp(String ip) {
        // Only text made of four dot-separated digit groups gets past this check; anything else,
        // and null or empty input, returns null before querying. The groups are not range-checked,
        // so a group of 999 still passes.
        if(StringUtils.isEmpty(ip) || !ip.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$")) {
            return null;
        }
        // Selects the webtown linked to each geoipdb row whose ip_range passes the >>= test
        // against the address converted by ip4.
        List<WebTown> webTowns = getEntityManager().createNativeQuery(
                "select w.* from geoipdb i join webtown w on w.id = i.webtown_id where ip_range >>= ip4(?)", WebTown.class)
                .setParameter(1, ip)
                .getResultList();
        // When several ranges match, the last element of the list is returned. With no order by
        // clause, which row that is depends on the order the database returns.
        if (webTowns.size() > 0) {
            return webTowns.get(webTowns.size() - 1);
        }
        return null;
    }

    @Override
    public List<RSBranch> findAllEnabledBranch() {
        // Joins each branch to the WebTown of its main town, keeps enabled entries and orders the
        // branches by position.
        return this.<RSBranch>createQueryWithParams("select b from RSBranch b, WebTown w where enabled = true and b.mainTown = w.town order by position").getResultList();
    }

    @Override
    public List<RSBranch> findAllByIds(List<Long> ids) {
        // Uses the same guard as findAllByTownIds: an empty id list would otherwise put 'in ()'
        // into the query text.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<RSBranch>();
        } else   {
            return this.<RSBranch>getEntityManager().createQuery(String.format("from RSBranch b where b.id in (%s)", org.apache.commons.lang.StringUtils.join(ids, ", "))).getResultList();
        }
    }

    @Override
    public Long findRsBranchIdByInfrastructure(Long infrastructureId) {
        StringBuilder sql = new StringBuilder();
        // Finds a branch whose bounds intersect any geometry referenced by the primitives of the
        // given infrastructure.
        sql.append("SELECT r.id");
        sql.append(" FROM rsbranch r,");
        sql.append(" Primitive p");
        sql.append(" INNER JOIN Geometries g ON g.id = p.geometry_id");
        sql.append(" WHERE p.infrastructure_id = :infrastructureId");
        sql.append(" AND ST_Intersects(g.geometry, r.bounds) ;");
        // The id arrives from native SQL as BigInteger and is converted to Long. A null from
        // firstOrNull is returned as null.
        BigInteger branchId = firstOrNull(getEntityManager().createNativeQuery(sql.toString()).setParameter("infrastructureId", infrastructureId).getResultList());
        return (branchId == null)?null:branchId.longValue();
    }
}
