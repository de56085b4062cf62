/*
 * Tracks the main panorama chosen for each town and resolves map coordinates into panorama points
 * through PanoramaDao and the generic DAO. For a click, getPanoramByCoords calls
 * findNearestPanoram, which probes with square polygons of growing size from getPolygonByRadius.
 * It then builds a viewer link with getFullPathToWebPanoram. isClickOnPanoramsLine uses the same
 * square, sized from configuration and the map resolution. Configuration values are read on every
 * call.
 */
package ru.cyneza.geo.services;

import com.googlecode.daosupport.dao.DaoManager;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.dao.PanoramaDao;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.layers.PanoramaPoint;
import ru.cyneza.geo.models.widgets.panorama.MainPanorama;
import ru.cyneza.geo.models.widgets.panorama.PanoramaName;
import ru.cyneza.geo.utils.GisUtils;

public class PanoramsService implements Serializable {

    private static final long serialVersionUID = 1L;

    private DaoManager daoManager;

    private Configuration configuration;

    private WebTownService webTownService;

    /**
     * Search half-widths start at 60 and grow by 60 up to 300, giving at most five probes: 60,
     * 120, 180, 240 and 300.
     */
    private static final int MIN_SEARCH_DISTANCE = 60;

    private static final int MAX_SEARCH_DISTANCE = 300;

    public PanoramsService(DaoManager daoManager, Configuration configuration, WebTownService webTownService) {
        this.daoManager = daoManager;
        this.configuration = configuration;
        this.webTownService = webTownService;
    }

    /**
     * Reuses the record found for the town, so a repeated call changes its panorama instead of
     * adding another record. The save runs between begin and commit on the shared DaoManager.
     */
    public void setMainPanoram(PanoramaName panoram, Town town) {
        MainPanorama main = getMainPanorama(town);
        if (main == null) {
            main = new MainPanorama();
        }
        main.setTown(town);
        main.setPanorama(panoram);
        daoManager.begin();
        daoManager.getGenericDao().save(main);
        daoManager.commit();
    }

    public MainPanorama getMainPanorama(Town town) {
        return daoManager.getDao(PanoramaDao.class).getMainPanorama(town.getId());
    }

    public PanoramaName getLastPanoram(Town town) {
        return daoManager.getDao(PanoramaDao.class).getLastPanorama(town.getId());
    }

    public List<PanoramaName> getLastPanoramsWithPreview(Town town, int count, int offset) {
        return daoManager.getDao(PanoramaDao.class).getLastPanoramasWithImage(town.getId(), count, offset);
    }

    /**
     * Loads every MainPanorama and compares panorama ids in a linear scan, returning the first
     * match or null. The argument must not be null, whereas isMainPanoram accepts null and returns
     * false.
     */
    public MainPanorama getMainPanorama(PanoramaName panoram) {
        List<MainPanorama> mainPanorams = daoManager.getGenericDao().findAll(MainPanorama.class);
        for (MainPanorama main : mainPanorams) {
            if (main.getPanorama().getId().equals(panoram.getId())) {
                return main;
            }
        }
        return null;
    }

    public boolean isMainPanoram(PanoramaName panoram) {
        if (panoram != null) {
            List<MainPanorama> mainPanorams = daoManager.getGenericDao().findAll(MainPanorama.class);
            for (MainPanorama main : mainPanorams) {
                if (main.getPanorama().getId().equals(panoram.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an axis-aligned square centred on (x, y) with side 2 * radius, not a circle. The
     * ring repeats its first corner to close itself, as JTS linear rings require. For x=10, y=20,
     * radius=5 the corners are (5,15), (5,25), (15,25) and (15,15).
     */
    private Geometry getPolygonByRadius(double x, double y, double radius) {
        Coordinate[] roundedPolygonCoord = {new Coordinate(x - radius, y - radius),
                new Coordinate(x - radius, y + radius), new Coordinate(x + radius, y + radius),
                new Coordinate(x + radius, y - radius), new Coordinate(x - radius, y - radius)};

        CoordinateSequence roundedPolyginSequence = GisUtils.getGeometryFactory()
                .getCoordinateSequenceFactory()
                .create(roundedPolygonCoord);

        return GisUtils.getGeometryFactory().createPolygon(
                GisUtils.getGeometryFactory().createLinearRing(roundedPolyginSequence), null);
    }

    public boolean isClickOnPanoramsLine(double x, double y, int srid, double resolution) {
        double mapScaleRate = configuration.get(double.class, "mapScaleRate");
        double zoneWidht = configuration.get(double.class, "panorama.bufferZoneWidth");
        // The configured width is scaled by the map scale and the current resolution, for example
        // 5 * 2 * 0.5 = 5, and the result is used as the square's half-width.
        double bufferZoneWidht = zoneWidht * mapScaleRate * resolution;
        Geometry polygon = getPolygonByRadius(x, y, bufferZoneWidht);
        return daoManager.getDao(PanoramaDao.class).isPanoramaLineIntersectsPolygon(polygon, srid);
    }

    public PanoramaPoint findNearestPanoram(double x, double y, int srid) {
        Long panoramaPointId = null;
        int searchDistance = MIN_SEARCH_DISTANCE;
        // The loop stops at the first id found, so the result comes from the smallest square that
        // holds any point. searchDistance grows after each probe, so 300 is still tried and 360
        // ends the loop.
        while (panoramaPointId == null && searchDistance <= MAX_SEARCH_DISTANCE) {
            panoramaPointId = daoManager.getDao(PanoramaDao.class).findNearestPanoramaPointIdInPolygon(
                    getPolygonByRadius(x, y, searchDistance), srid);
            searchDistance += MIN_SEARCH_DISTANCE;
        }
        if (panoramaPointId != null) {
            // The full point is loaded in a second query only when an id was found; otherwise the
            // method returns null.
            return daoManager.getDao(PanoramaDao.class).findPanoramaPointById(panoramaPointId);
        }
        return null;
    }

    public String getFullPathToWebPanoram(PanoramaPoint panoramaPoint) {
        String panoramaUrl = configuration.get(
                String.class, 
                "panorama.url");
        // Id and azimuth are appended as a query string, so the configured base URL is expected to
        // carry no query string of its own.
        String params = "?id=" + panoramaPoint.getId() + "&azimut=" + panoramaPoint.getAzimut();
        return panoramaUrl + params;
    }

    /**
     * Returns an empty map, not null, when no point lies within the largest square; otherwise the
     * map holds x, y and panoramaUrl.
     */
    public Map<String, Object> getPanoramByCoords(double x, double y, int srid) {
        PanoramaPoint panoramaPoint = findNearestPanoram(x, y, srid);
        String panoramaUrl = null;
        Map<String, Object> result = new HashMap<String, Object>();
        if (panoramaPoint != null) {
            panoramaUrl = getFullPathToWebPanoram(panoramaPoint);
            result.put("x", panoramaPoint.getLocation().getCoordinate().x);
            result.put("y", panoramaPoint.getLocation().getCoordinate().y);
            result.put("panoramaUrl", panoramaUrl);
            return result;
        }
        return result;
    }

}
