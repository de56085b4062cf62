/*
 * Declares the panorama queries over the daosupport Dao keyed by Long with PanoramaName entities.
 * Lookups go by town id (main and latest panoramas, organizations having panoramas), by
 * organization or abstract organization (their panoramas, or one found by archive folder or file
 * name), and by geometry (nearest panorama point in a polygon, and whether a panorama line crosses
 * it).
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.layers.PanoramaPoint;
import ru.cyneza.geo.models.widgets.panorama.MainPanorama;
import ru.cyneza.geo.models.widgets.panorama.PanoramTag;
import ru.cyneza.geo.models.widgets.panorama.PanoramaName;

public interface PanoramaDao extends Dao<Long, PanoramaName> {

    List<MainPanorama> getMainPanoramas(long townId);
    MainPanorama getMainPanorama(long townId);
    PanoramaName getByArchiveFolderName(AbstractOrganization abstractOrganization, String folderName);
    PanoramaName getByFileName(AbstractOrganization abstractOrganization, String fileName);
    /**
     * Takes a page size and a starting offset, as getLastPanoramasWithImage does.
     */
    List<PanoramaName> getLastPanoramas(long townId, int count, int offset);
    PanoramaName getLastPanorama(long townId);
    List<PanoramaName> getLastPanoramasWithImage(long townId, int count, int offset);
    List<Organization> getOrganizationsWithPanorams(long townId);
    List<Organization> getOrganizationsWithPanoramsByNameLike(long townId, String organizationName);
    PanoramaName getPanoramaByOrganization(long organizationId);
    List<PanoramaName> getOrganizationPanoramas(long organizationId);
    /**
     * The polygon comes with a separate srid integer, so the caller states its coordinate system
     * apart from the JTS Geometry.
     */
    Long findNearestPanoramaPointIdInPolygon(Geometry polygon, int srid);
    boolean isPanoramaLineIntersectsPolygon(Geometry polygon, int srid);
    PanoramaPoint findPanoramaPointById(long id);
    PanoramaName findLastPanoramaForOrganization(AbstractOrganization abstractOrganization);
    PanoramTag findTagByName(String name);
}
