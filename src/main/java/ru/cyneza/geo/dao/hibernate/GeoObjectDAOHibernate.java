/*
 * Runs spatial searches for geo objects and looks up primitive types and geo objects by geometry
 * id, mostly through native SQL run on the entity manager from DaoHibernate. Private builders
 * return SQL fragments: a circle (a buffer around a point) or a rectangle (a polygon), intersected
 * with stored geometries and filtered by dtype. The public list and count methods wrap these
 * fragments in SELECT clauses and join the per-table branches with union all. Route stations use a
 * separate join and are added only when the requested kind includes RouteStation. Geometry-id
 * lookups walk PRIMITIVE_TABLES in order and stop at the first match.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.GeoObjectDAO;
import ru.cyneza.geo.dao.utils.helper.CollectionHelper;
import ru.cyneza.geo.models.GeoObjectKind;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.infrastructure.primitive.AreaPrimitive;
import ru.cyneza.geo.models.infrastructure.primitive.BuildingPrimitive;
import ru.cyneza.geo.models.infrastructure.primitive.MarkerPrimitive;
import ru.cyneza.geo.models.infrastructure.primitive.PrimitiveType;
import ru.cyneza.geo.models.infrastructure.primitive.RoadPrimitive;
import ru.cyneza.geo.models.routing2.RouteStation;

public class GeoObjectDAOHibernate extends DaoHibernate<Long, GeoObject> implements GeoObjectDAO {
    /**
     * Primitive tables, in the order getTypeByGeometryId and findByGeometryId search them, so an
     * earlier table wins when several hold the same geometry id; the circle queries use only the
     * four building, road, marker and area tables, named from class simple names.
     */
    private static final String[] PRIMITIVE_TABLES = {
            "buildingprimitive",
            "roadprimitive",
            "areaprimitive",
            "markerprimitive",
            "lineprimitive",
            "routes_routestationprimitive"
    };

    /**
     * Returns a FROM…WHERE fragment with no SELECT, so callers prepend their own column list. It
     * joins the given primitive table and its geometries, keeps rows whose geometry intersects a
     * buffer of radius :round around the point (x y) in SRID 3395, and restricts go.dtype to the
     * list produced by GeoObjectKind.toClassesName(kind); the caller must bind :round.
     */
    private String queryInCircle(double x, double y, String tablePrimitiveName, int kind) {
        final StringBuilder sql = new StringBuilder();
        sql.append(" FROM geoobject go ");
        sql.append("	JOIN " + tablePrimitiveName + " mp ON go.infrastructure_id = mp.infrastructure_id");
        sql.append("	JOIN geometries mg ON mp.geometry_id = mg.id");
        //todo переписать на расчет растояния между точкой и центроидом полигона, затем вычитание пулового радиуса полигона
        sql.append(" WHERE ST_INtersects(mg.geometry, ST_Buffer(ST_GeomFromText('POINT(");
        sql.append(x).append(" ").append(y).append(")',3395), :round))");
        sql.append(" AND go.dtype in (");
        sql.append(GeoObjectKind.toClassesName(kind));
        sql.append(") ");
        return sql.toString();
    }

    /**
     * Unlike queryInCircle, the fragment starts at the table name without FROM, so callers write
     * "FROM " first. It matches route stations by joining g_all_geometries through go.geometryid
     * and testing g.location rather than a primitive table.
     */
    private String queryRouteStationInCircle(double x, double y) {
        final StringBuilder sql = new StringBuilder();
        sql.append(" geoobject go");
        sql.append(" JOIN g_all_geometries g ON go.geometryid = g.id");
        sql.append(" WHERE");
        sql.append(" ST_INtersects( g.location, ");
        sql.append(" ST_Buffer(ST_GeomFromText('POINT(")
                .append(x).append(" ").append(y).append(")',3395), :round))");
        sql.append(" and go.dtype = 'RouteStation'");

        return sql.toString();
    }

    /**
     * The fragment starts at the table name, without FROM. The ring lists the corners in order and
     * repeats the first to close it; corners (0,0) and (10,5) give POLYGON((0.0 0.0, 10.0 0.0,
     * 10.0 5.0, 0.0 5.0, 0.0 0.0)), since floats print with a decimal part. The rectangle uses the
     * single primitive table instead of the per-type tables used by the circle queries.
     */
    private String queryInRectangle(float xLeftDown, float yLeftDown, float xRightUp,
                                    float yRightUp, int kind) {
        final StringBuilder sql = new StringBuilder(" geoobject go ");
        sql.append(" JOIN primitive p ON go.infrastructure_id = p.infrastructure_id");
        sql.append(" JOIN geometries g ON p.geometry_id = g.id");
        sql.append(" WHERE");
        sql.append(" ST_INtersects( g.geometry,");
        sql.append(" 	ST_GeomFromText('POLYGON (");
        sql.append("		(").append(xLeftDown).append(" ").append(yLeftDown).append(", ");
        sql.append("		 ").append(xRightUp).append(" ").append(yLeftDown).append(", ");
        sql.append("	      ").append(xRightUp).append(" ").append(yRightUp).append(", ");
        sql.append("	     ").append(xLeftDown).append(" ").append(yRightUp).append(", ");
        sql.append("		 ").append(xLeftDown).append(" ").append(yLeftDown).append("))', 3395))");
        sql.append(" and go.dtype in (");
        sql.append(GeoObjectKind.toClassesName(kind));
        sql.append(")");

        return sql.toString();
    }

    /**
     * Same closed five-point rectangle as queryInRectangle, tested against g.location of route
     * stations found through g_all_geometries.
     */
    private String queryRouteStationInRectangle(float xLeftDown, float yLeftDown, float xRightUp, float yRightUp) {
        final StringBuilder sql = new StringBuilder();
        sql.append(" geoobject go");
        sql.append(" JOIN g_all_geometries g ON go.geometryid = g.id");
        sql.append(" WHERE");
        sql.append(" ST_INtersects( g.location,");
        sql.append(" 	ST_GeomFromText('POLYGON (");
        sql.append("		(").append(xLeftDown).append(" ").append(yLeftDown).append(", ");
        sql.append("		 ").append(xRightUp).append(" ").append(yLeftDown).append(", ");
        sql.append("	      ").append(xRightUp).append(" ").append(yRightUp).append(", ");
        sql.append("	     ").append(xLeftDown).append(" ").append(yRightUp).append(", ");
        sql.append("		 ").append(xLeftDown).append(" ").append(yLeftDown).append("))', 3395))");
        sql.append(" and go.dtype = 'RouteStation'");
        return sql.toString();
    }


    public Class<GeoObject> getPersitentClass() {
        return GeoObject.class;
    }

    @Override
    public List<Long> geoobjectsInCircle(double x, double y, int round, int kind, int offset, int limit) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT go.id as geoobjectId");
        sql.append(queryInCircle(x, y, BuildingPrimitive.class.getSimpleName(), kind));
        sql.append(" union all ");
        sql.append(" SELECT go.id geoobjectId");
        sql.append(queryInCircle(x, y, RoadPrimitive.class.getSimpleName(), kind));
        sql.append(" union all ");
        sql.append(" SELECT go.id geoobjectId ");
        sql.append(queryInCircle(x, y, MarkerPrimitive.class.getSimpleName(), kind));
        sql.append(" union all ");
        sql.append(" SELECT go.id geoobjectId ");
        sql.append(queryInCircle(x, y, AreaPrimitive.class.getSimpleName(), kind));

        // The route-station branch is appended only when GeoObjectKind.isClassName reports
        // RouteStation for this kind, because route stations are reached by another join.
        if (GeoObjectKind.isClassName(kind, RouteStation.class.getSimpleName())) {
            sql.append(" union all ");
            sql.append("SELECT go.id FROM ");
            sql.append(queryRouteStationInCircle(x, y));
        }
        // Offset and limit apply to the whole union, not to each branch, and the single :round
        // binding serves every branch.
        List<Long> result = getEntityManager().createNativeQuery(sql.toString()).setMaxResults(limit).setFirstResult(offset)
                .setParameter("round", round).getResultList();
        return CollectionHelper.toLongList(result);
    }

    @Override
    public int geoobjectCounInCircle(double x, double y, int round, int kind) {
        StringBuilder sql = new StringBuilder("SELECT sum(count) FROM (");
        sql.append("(");
        sql.append("SELECT count(GO.id) as count ");
        sql.append(queryInCircle(x, y, BuildingPrimitive.class.getSimpleName(), kind));
        sql.append(") union all (");
        sql.append("SELECT count(GO.id) as count");
        sql.append(queryInCircle(x, y, RoadPrimitive.class.getSimpleName(), kind));
        sql.append(") union all (");
        sql.append("SELECT count(GO.id) as count ");
        sql.append(queryInCircle(x, y, MarkerPrimitive.class.getSimpleName(), kind));
        sql.append(") union all (");
        sql.append("SELECT count(GO.id) as count ");
        sql.append(queryInCircle(x, y, AreaPrimitive.class.getSimpleName(), kind));
        sql.append(")) AS g");
        // sum(count) is read as a generic Number and narrowed to int.
        int result = ((Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString())
                .setParameter("round", round).getResultList())).intValue();

        if (GeoObjectKind.isClassName(kind, RouteStation.class.getSimpleName())) {
            sql = new StringBuilder();
            sql.append("SELECT count(go.id) FROM ");
            sql.append(queryRouteStationInCircle(x, y));
            result += ((Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString())
                    .setParameter("round", round).getResultList())).intValue();
        }
        return result;
    }

    @Override
    public List<Long> geoobjectsInRectangle(float xLeftDown, float yLeftDown, float xRightUp,
                                            float yRightUp, int kind, int offset, int limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT go.id FROM ");
        sql.append(queryInRectangle(xLeftDown, yLeftDown, xRightUp, yRightUp, kind));

        if (GeoObjectKind.isClassName(kind, RouteStation.class.getSimpleName())) {
            sql.append(" union all ");
            sql.append("SELECT go.id FROM ");
            sql.append(queryRouteStationInRectangle(xLeftDown,yLeftDown,xRightUp, yRightUp));
        }
        List<Long> result = getEntityManager().createNativeQuery(sql.toString())
                .setMaxResults(limit).setFirstResult(offset).getResultList();
        return CollectionHelper.toLongList(result);
    }

    @Override
    public int geoobjectCountInRectangle(float xLeftDown, float yLeftDown, float xRightUp,
                                         float yRightUp, int kind) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM");
        sql.append(queryInRectangle(xLeftDown, yLeftDown, xRightUp, yRightUp, kind));

        int result = ((Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString())
                .getResultList())).intValue();
        if (GeoObjectKind.isClassName(kind, RouteStation.class.getSimpleName())) {
            sql = new StringBuilder();
            sql.append("SELECT count(go.id) FROM ");
            sql.append(queryRouteStationInRectangle(xLeftDown,yLeftDown,xRightUp, yRightUp));
            result += ((Number) firstOrNull(getEntityManager().createNativeQuery(sql.toString())
                    .getResultList())).intValue();
        }
        return result;
    }


    @Override
    public PrimitiveType getTypeByGeometryId(Long geometryId) {
        for (String primitiveTable : PRIMITIVE_TABLES) {
            PrimitiveType type = getTypeByGeometryId(geometryId, primitiveTable);
            if (type != null) return type;
        }
        return null;
    }

    /**
     * Maps the native row (id, code, name) straight to the PrimitiveType entity by joining the
     * table's type_id to primitivetype. The table name comes only from PRIMITIVE_TABLES.
     */
    private PrimitiveType getTypeByGeometryId(Long geometryId, String primitiveTable) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT pt.id, pt.code, pt.name FROM ");
        sql.append(primitiveTable).append(" p ");
        sql.append("     INNER JOIN primitivetype pt ON pt.id = p.type_id");
        sql.append(" WHERE p.geometry_id = :geometryId");

        return (PrimitiveType) firstOrNull(getEntityManager().createNativeQuery(sql.toString(), PrimitiveType.class)
                .setParameter("geometryId", geometryId).getResultList());
    }

    @Override
    public List<GeoObject> findByInfrastructureId(Long infrastructuraId) {
        return getEntityManager().createQuery(
                " FROM GeoObject WHERE infrastructure.id = :id order by orderRate ", GeoObject.class).
                setParameter("id", infrastructuraId).getResultList();
    }

    @Override
    public GeoObject findByIdOrGeometryId(long id) {
        StringBuilder sql = new StringBuilder();
        sql.append("FROM GeoObject");
        sql.append(" WHERE id = :id OR geometryId = :id");
        return (GeoObject) firstOrNull(getEntityManager().createQuery(sql.toString(), GeoObject.class)
                .setParameter("id", id).getResultList());
    }

    @Override
    public GeoObject findByGeometryId(long id) {

        for (String primitiveTable : PRIMITIVE_TABLES) {
            StringBuilder builder = new StringBuilder();
            builder.append("select ");
            builder.append(" go.* ");
            builder.append("from geoobject go ");
            builder.append("inner join ");
            builder.append(primitiveTable).append(" p on p.infrastructure_id = go.infrastructure_id ");
            builder.append("where ");
            builder.append("  p.geometry_id = :id");
            String sql = builder.toString();
            GeoObject found = (GeoObject) firstOrNull(getEntityManager().createNativeQuery(sql, GeoObject.class)
                    .setParameter("id", id).getResultList());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
