/*
 * Queries over Photo entities in a few families: per geo object (all, accepted, by orderRate,
 * paged), photos with no geo object, photos outside every branch through native SQL, circle and
 * rectangle searches, and branch searches optionally narrowed by organization name or by street
 * and building number. Private helpers are shared: inBranch builds the branch JPQL, like builds
 * escaped patterns, page applies offset and limit, count reads a single number.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import ru.cyneza.geo.dao.PhotoDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.social.Photo;

/**
 * Photos of geo objects. Positions are (x, y) in SRID 3395; the branch filters go through the
 * building the photo is tied to, or through the branch bounds for photos outside every branch.
 */
@SuppressWarnings("unchecked")
public class EJB3PhotoDao extends EJB3Dao<Photo> implements PhotoDao {
    private static final long serialVersionUID = 1L;

    /**
     * Buildings in the towns of the branch :branch.
     */
    private static final String BUILDINGS_IN_BRANCH = "select b.id from Building b, RSBranch br"
            + " where br = :branch and b.town in elements(br.towns)";

    /**
     * Appended after the building subquery, so it tests the photo: some Organization in the
     * photo's building must have an abstract organization name, lowercased, matching :name; like()
     * lowercases the text too, so case is ignored.
     */
    private static final String NAME_FILTER = " and exists (select o.id from Organization o"
            + " where o.building.id = p.geoObject.id and lower(o.abstractOrganization.name) like :name)";

    /**
     * Placed inside the building subquery, where b is the Building, so it narrows the buildings by
     * street name and house number before photos are matched against them.
     */
    private static final String BUILDING_FILTER = " and lower(b.street.name) like :street and lower(b.number) like :building";

    /**
     * Native SQL starting at from, so callers prefix the select list. Both coordinates must be
     * present; each point is tagged SRID 3395 and kept only when no rsbranch bounds contain it.
     * Here b is the rsbranch table.
     */
    private static final String OUTSIDE_BRANCHES = " from photo p where p.x is not null and p.y is not null"
            + " and not exists (select 1 from rsbranch b where st_contains(b.bounds, st_setsrid(st_point(p.x, p.y), 3395)))";

    public EJB3PhotoDao() {
    }

    public EJB3PhotoDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<Photo> getPersitentClass() {
        return Photo.class;
    }

    @Override
    public Photo findForGeoObject(long geoobjectId) {
        // firstOrNull over the accepted photos in orderRate order, so the lowest orderRate, then
        // the lowest id, is picked.
        return firstOrNull(findAllForGeoobjectAcceptedOrderRate(geoobjectId));
    }

    @Override
    public Photo findLastForGeoObject(long geoobjectId) {
        return firstOrNull(findAllForGeoObject(geoobjectId));
    }

    @Override
    public List<Photo> findAllForGeoObject(long geoobjectId) {
        // p.id desc breaks createdAt ties, so the order is the same on every call.
        return createQueryWithParams("from Photo p where p.geoObject.id = :id order by p.createdAt desc, p.id desc")
                .setParameter("id", geoobjectId).getResultList();
    }

    @Override
    public List<Photo> findAllForGeoObjectAccepted(long geoobjectId) {
        return createQueryWithParams("from Photo p where p.geoObject.id = :id and p.accepted = true order by p.createdAt desc, p.id desc")
                .setParameter("id", geoobjectId).getResultList();
    }

    @Override
    public List<Photo> findAllForGeoobjectAcceptedOrderRate(long geoobjectId) {
        return createQueryWithParams("from Photo p where p.geoObject.id = :id and p.accepted = true order by p.orderRate, p.id")
                .setParameter("id", geoobjectId).getResultList();
    }

    @Override
    public List<Photo> findAllWithoutGeoobject(int limit, int offset) {
        // Ordered by id so that successive limit and offset pages neither repeat nor skip rows
        // while the set is unchanged.
        return page(getEntityManager().createQuery("from Photo p where p.geoObject is null order by p.id"), limit, offset);
    }

    @Override
    public Long findCountWithoutGeoobject() {
        return count(getEntityManager().createQuery("select count(p) from Photo p where p.geoObject is null"));
    }

    @Override
    public Long findCountOutsideBranches() {
        return count(getEntityManager().createNativeQuery("select count(*)" + OUTSIDE_BRANCHES));
    }

    @Override
    public List<Photo> findAllOutsideBranches(int limit, int offset) {
        // Photo.class maps each p.* row to a Photo entity; the order by follows the fragment so
        // paging is stable.
        return page(getEntityManager().createNativeQuery("select p.*" + OUTSIDE_BRANCHES + " order by p.id", Photo.class),
                limit, offset);
    }

    @Override
    public List<Photo> photosInCircle(float x, float y, Integer radius, int limit, int offset) {
        // Squared distance is compared with radius squared, avoiding a square root: x=100, y=200,
        // radius=50 gives radius2=2500, and a photo at (130, 240) has 900+1600=2500, so it is
        // included. The cast applies before multiplying, so radius 50000 gives 2.5e9 instead of
        // overflowing int. A null coordinate makes the expression null and the photo drops out; a
        // null radius throws on unboxing.
        return page(getEntityManager()
                .createQuery("from Photo p where (p.x - :x) * (p.x - :x) + (p.y - :y) * (p.y - :y) <= :radius2 order by p.id")
                .setParameter("x", (double) x).setParameter("y", (double) y)
                .setParameter("radius2", (double) radius * radius), limit, offset);
    }

    @Override
    public List<Photo> photosInRectangle(float x1, float y1, float x2, float y2, int limit, int offset) {
        // min and max let the corners come in any order: x1=10, x2=4 gives minX=4, maxX=10.
        // between includes the edges.
        return page(getEntityManager()
                .createQuery("from Photo p where p.x between :minX and :maxX and p.y between :minY and :maxY order by p.id")
                .setParameter("minX", (double) Math.min(x1, x2)).setParameter("maxX", (double) Math.max(x1, x2))
                .setParameter("minY", (double) Math.min(y1, y2)).setParameter("maxY", (double) Math.max(y1, y2)),
                limit, offset);
    }

    @Override
    public List<Photo> photosOfGeoobject(Long geoObjectId, int limit, int offset) {
        return page(getEntityManager().createQuery("from Photo p where p.geoObject.id = :id order by p.createdAt desc, p.id desc")
                .setParameter("id", geoObjectId), limit, offset);
    }

    @Override
    public List<Photo> findByInfrastructure(Long infrastructureId, int limit, int offset) {
        // The path through geoObject.infrastructure is an inner join, so photos without a geo
        // object never appear.
        return page(getEntityManager().createQuery("from Photo p where p.geoObject.infrastructure.id = :id order by p.id")
                .setParameter("id", infrastructureId), limit, offset);
    }

    /**
     * Latitude and longitude (WGS 84) of the photo, or null when it has no position.
     */
    @Override
    public Double[] getPhotoPosition(long id) {
        // Builds the point from x and y, tags it SRID 3395, transforms it to 4326 and selects y
        // first, so the array is latitude then longitude. An unknown id or a missing coordinate
        // gives no row, hence null.
        List<Object[]> rows = getEntityManager().createNativeQuery("select st_y(g), st_x(g) from"
                + " (select st_transform(st_setsrid(st_point(x, y), 3395), 4326) as g from photo"
                + " where id = :id and x is not null and y is not null) p")
                .setParameter("id", id).getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        return new Double[] { ((Number) rows.get(0)[0]).doubleValue(), ((Number) rows.get(0)[1]).doubleValue() };
    }

    @Override
    public List<Photo> findAllInBranch(RSBranch branch, int limit, Integer offset) {
        return page(inBranch("select p", "", "", branch), limit, offset);
    }

    @Override
    public Long findCountInBranch(RSBranch branch) {
        return count(inBranch("select count(p)", "", "", branch));
    }

    @Override
    public List<Photo> findAllWithNameInBranch(RSBranch branch, String name, int limit, Integer offset) {
        return page(inBranch("select p", "", NAME_FILTER, branch).setParameter("name", like(name)), limit, offset);
    }

    @Override
    public Long findCountWithNameInBranch(RSBranch branch, String name) {
        return count(inBranch("select count(p)", "", NAME_FILTER, branch).setParameter("name", like(name)));
    }

    @Override
    public List<Photo> findAllForBuildingInBranch(RSBranch branch, String street, String building, int limit, Integer offset) {
        return page(inBranch("select p", BUILDING_FILTER, "", branch).setParameter("street", like(street))
                .setParameter("building", like(building)), limit, offset);
    }

    @Override
    public Long findCountForBuildingInBranch(RSBranch branch, String street, String building) {
        return count(inBranch("select count(p)", BUILDING_FILTER, "", branch).setParameter("street", like(street))
                .setParameter("building", like(building)));
    }

    /**
     * Builds: select from Photo p where p.geoObject.id in (select b.id from Building b, RSBranch
     * br where br = :branch and b.town in elements(br.towns) plus buildingFilter) plus photoFilter
     * plus order. Parameters the filters add must be bound on the returned query.
     */
    private Query inBranch(String select, String buildingFilter, String photoFilter, RSBranch branch) {
        // Callers pass either select p or select count(p); only lists get the newest-first order,
        // since ordering a count by ungrouped columns is rejected by SQL.
        String order = select.startsWith("select count") ? "" : " order by p.createdAt desc, p.id desc";
        return getEntityManager().createQuery(select + " from Photo p where p.geoObject.id in (" + BUILDINGS_IN_BRANCH
                + buildingFilter + ")" + photoFilter + order).setParameter("branch", branch);
    }

    /**
     * "%text%" in lower case, escaping the wildcards of the text.
     */
    private static String like(String text) {
        // Backslash is escaped first so the backslashes added for % and _ are not doubled: 50%_Off
        // becomes %50\%\_off%. A null text gives %%, which matches every non-null value.
        return "%" + (text == null ? "" : text.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")) + "%";
    }

    private static List<Photo> page(Query query, int limit, Integer offset) {
        // A null offset leaves the start at row 0; limit is always applied, and JPA rejects a
        // negative one with IllegalArgumentException.
        if (offset != null) {
            query.setFirstResult(offset);
        }
        return query.setMaxResults(limit).getResultList();
    }

    private static Long count(Query query) {
        // Number covers both the Long of a JPQL count and whatever type the driver returns for a
        // native count.
        return ((Number) query.getSingleResult()).longValue();
    }
}
