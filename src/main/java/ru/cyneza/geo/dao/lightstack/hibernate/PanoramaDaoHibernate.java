/*
 * Reads panoramas and their organizations per town through JPA queries. Town scope runs through
 * abstractOrganization.rsBranch.mainTown. Several queries also exclude archived organizations.
 * Point and line lookups go to the g_panoram_points and g_panoram_lines tables with PostGIS SQL.
 * Geometries are sent as WKB from JtsBinaryWriter together with an SRID parameter, and read back
 * with JtsBinaryParser. Single-row lookups return null when nothing matches, through firstOrNull,
 * firstOrNullCheck or an explicit empty-list check.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.postgis.jts.JtsBinaryParser;
import org.postgis.jts.JtsBinaryWriter;

import ru.cyneza.geo.dao.PanoramaDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.layers.PanoramaPoint;
import ru.cyneza.geo.models.widgets.panorama.MainPanorama;
import ru.cyneza.geo.models.widgets.panorama.PanoramTag;
import ru.cyneza.geo.models.widgets.panorama.PanoramaName;

public class PanoramaDaoHibernate extends DaoHibernate<Long, PanoramaName> implements PanoramaDao {

    public Class<PanoramaName> getPersitentClass() {
        return PanoramaName.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MainPanorama> getMainPanoramas(long townId) {
        // Returns every main panorama of the town, including those whose organization is archived.
        return getEntityManager().createQuery("from MainPanorama where town.id = :townId", MainPanorama.class)
            .setParameter("townId", townId)
            .getResultList();
    }

    @Override
    public MainPanorama getMainPanorama(long townId) {
        // At most one row, limited to non-archived organizations. With no order by, the database
        // decides which main panorama is returned when several qualify.
        return (MainPanorama) firstOrNull(
         getEntityManager().createQuery(
                        "from MainPanorama where town.id = :townId  and panorama.abstractOrganization.archive = false",
                        MainPanorama.class
                )
                .setParameter("townId", townId)
                .setFirstResult(0).setMaxResults(1)
                .getResultList()
        );
    }

    @Override
    public PanoramaName getByArchiveFolderName(AbstractOrganization abstractOrganization, String folderName) {
        // Looks up one panorama by its folder name within the organization.
        return (PanoramaName) firstOrNullCheck(
                getEntityManager().createQuery(
                        "from PanoramaName where folderName=:folderName and  abstractOrganization=:abstractOrganization order by folderName",
                        PanoramaName.class
                )
                .setParameter("folderName", folderName)
                .setParameter("abstractOrganization", abstractOrganization)
                .getResultList()
        );
    }

    @Override
    public PanoramaName getByFileName(AbstractOrganization abstractOrganization, String fileName) {
        // Looks up one panorama by its file name within the organization.
        return (PanoramaName) firstOrNullCheck(
                getEntityManager().createQuery(
                        "from PanoramaName where fileName=:fileName and  abstractOrganization=:abstractOrganization order by fileName",
                        PanoramaName.class
                )
                .setParameter("fileName", fileName)
                .setParameter("abstractOrganization", abstractOrganization)
                .getResultList()
        );
    }

    @Override
    public List<PanoramaName> getLastPanoramas(long townId, int count, int offset) {
        // Newest first, so index 0 is the latest panorama that has an image. Archived
        // organizations are not excluded here.
        List<PanoramaName> result = getEntityManager().createQuery(
                "from PanoramaName  where abstractOrganization.rsBranch.mainTown.id = :townId  and image is not null order by createdAt desc",
                PanoramaName.class
        )
        .setParameter("townId", townId)
        .setFirstResult(offset).setMaxResults(count)
        .getResultList();

        return result;
    }

    @Override
    public PanoramaName getLastPanorama(long townId) {
        // A page of one row at offset 0 is the newest panorama with an image. An empty page gives
        // null.
        List<PanoramaName> lastPanorams = getLastPanoramas(townId, 1, 0);
        if(!lastPanorams.isEmpty()) {
            return lastPanorams.get(0);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PanoramaName> getLastPanoramasWithImage(long townId, int count, int offset) {
        // Differs from getLastPanoramas only in dropping archived organizations. The filter "not
        // (image is null)" requires an image just as "is not null" does.
        return getEntityManager().createQuery("from PanoramaName where abstractOrganization.rsBranch.mainTown.id = :townId  and not (image is null) and abstractOrganization.archive = false  order by createdAt desc", PanoramaName.class)
                .setParameter("townId", townId)
                .setFirstResult(offset)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Organization> getOrganizationsWithPanorams(long townId) {
        // Distinct organizations reached through the abstract organization, ordered by id. Every
        // organization linked to an abstract organization that has a panorama is listed.
        return getEntityManager().createQuery("select distinct o from PanoramaName as p join p.abstractOrganization as ao join ao.organizations as o where ao.rsBranch.mainTown.id = :townId order by o.id", Organization.class)
                .setParameter("townId", townId).getResultList();
    }

    @Override
    public List<Organization> getOrganizationsWithPanoramsByNameLike(long townId, String organizationName) {
        // Native SQL. The name is wrapped in % for a substring match, so % or _ inside
        // organizationName also act as wildcards. PostgreSQL's like is case-sensitive here.
        return getEntityManager().createNativeQuery(
                "select distinct o.* from abstractorganization as ao " +
                    " join organization as o on o.abstractorganization_id = ao.id " +
                    " join panoramaname as pn on pn.abstractorganization_id = ao.id " +
                    " join rsbranch as rsb on rsb.id = ao.branch_id " +
                    " where ao.name like :name and rsb.mainTown_id = :townId " +
                    " order by createdat"
                , Organization.class)
                .setParameter("name", "%" + organizationName + "%")
                .setParameter("townId", townId).getResultList();
    }

    @Override
    public PanoramaName getPanoramaByOrganization(long organizationId) {
        // Returns the panorama joined through the organization's abstract organization.
        return (PanoramaName) firstOrNullCheck(
                getEntityManager().createQuery(
                        "select p from PanoramaName as p " +
                                " join p.abstractOrganization as ao " +
                                " join ao.organizations as o " +
                                " where o.id = :orgId"
                        , PanoramaName.class
                )
                .setParameter("orgId", organizationId)
                .getResultList()
        );
    }

    @Override
    public List<PanoramaName> getOrganizationPanoramas(long organizationId) {
        // Lists every panorama of the organization, oldest first.
        return getEntityManager().createQuery(
                    "select p from PanoramaName as p " +
                            " join p.abstractOrganization as ao " +
                            " join ao.organizations as o " +
                            " where o.id = :orgId order by p.createdAt"
                    , PanoramaName.class
            )
            .setParameter("orgId", organizationId)
            .getResultList();
    }

    @Override
    public Long findNearestPanoramaPointIdInPolygon(Geometry polygon, int srid) {
        // Takes visible points that intersect the polygon, nearest first by st_distance, and keeps
        // one row. The same named wkb and srid parameters serve both PostGIS calls. The id comes
        // back as a Number and is widened to Long. Null means no point matched.
        Number pointId = (Number) firstOrNull(getSession().createSQLQuery("select id from g_panoram_points " +
                " where visible>0 and st_intersects(location, ST_GeomFromWKB( :wkb , :srid )) " +
                "order by st_distance(location, ST_GeomFromWKB( :wkb , :srid ))")
                .setParameter("wkb", new JtsBinaryWriter().writeBinary(polygon))
                .setParameter("srid", srid)
                .setMaxResults(1)
                .list());
        if (pointId != null) {
            return pointId.longValue();
        }
        return null;
    }

    @Override
    public boolean isPanoramaLineIntersectsPolygon(Geometry polygon, int srid) {
        // The count query always yields one row. The method answers true only when at least one
        // line intersects the polygon.
        Number pointsCount = (Number) firstOrNull(getSession().createSQLQuery("select count(id) from g_panoram_lines " +
                        " where st_intersects(location, ST_GeomFromWKB( :wkb , :srid ))")
                        .setParameter("wkb", new JtsBinaryWriter().writeBinary(polygon))
                        .setParameter("srid", srid)
                        .list());
        return pointsCount != null && pointsCount.longValue() > 0;
    }

    @Override
    public PanoramaPoint findPanoramaPointById(long id) {
        try {
            // Maps a native row into PanoramaPoint by hand, with each column's type fixed by
            // addScalar. Any exception is logged and turned into null, so callers cannot tell a
            // failure from a missing id.
            Object[] panoramaObject =  (Object[]) firstOrNull(getSession().createSQLQuery("select id, visible, path2file, azimut, comment, location " +
                            " from g_panoram_points " +
                            " where (id = :pointId)"
                    )
                            .addScalar("ID", LongType.INSTANCE)
                            .addScalar("VISIBLE", IntegerType.INSTANCE)
                            .addScalar("PATH2FILE", StringType.INSTANCE)
                            .addScalar("AZIMUT", IntegerType.INSTANCE)
                            .addScalar("COMMENT", StringType.INSTANCE)
                            .addScalar("LOCATION", StringType.INSTANCE)
                            .setParameter("pointId", id)
                            .list());

            if (panoramaObject == null) {
                return null;
            }

            PanoramaPoint panoramaPoint = new PanoramaPoint();
            panoramaPoint.setId((Long) panoramaObject[0]);
            panoramaPoint.setVisible((Integer) panoramaObject[1]);
            panoramaPoint.setPath2file((String) panoramaObject[2]);
            panoramaPoint.setAzimut((Integer) panoramaObject[3]);
            panoramaPoint.setComment((String) panoramaObject[4]);
            // The location column is read as text and parsed by JtsBinaryParser as hex-encoded
            // binary geometry.
            panoramaPoint.setLocation(new JtsBinaryParser().parse((String) panoramaObject[5]));
            return panoramaPoint;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public PanoramaName findLastPanoramaForOrganization(AbstractOrganization abstractOrganization) {
        // Newest first with one row, so this returns the latest panorama of the
        // organization, or null.
        List<PanoramaName> resultList = getEntityManager().createQuery("from PanoramaName where abstractOrganization = :abstractOrganization order by createdAt desc", PanoramaName.class)
                .setParameter("abstractOrganization", abstractOrganization)
                .setMaxResults(1)
                .getResultList();
        if(!resultList.isEmpty()) {
            return resultList.get(0);
        }
        return null;
    }

    @Override
    public PanoramTag findTagByName(String name) {
        // Case-insensitive match by lower-casing both sides, keeping the first hit. name must be
        // non-null because toLowerCase is called on it.
        List<PanoramTag> resultList = getEntityManager().createQuery("from PanoramTag where lower(name) = :name")
                .setParameter("name", name.toLowerCase())
                .setMaxResults(1)
                .getResultList();
        if (!resultList.isEmpty()) {
            return resultList.get(0);
        }
        return null;
    }
}
