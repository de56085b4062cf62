/*
 * Builds a short text label for a geo object. It tests the object's runtime class against four
 * known kinds and formats a field specific to that kind. Any other kind falls back to the object's
 * own name.
 */
package ru.cyneza.geo.services;

import com.googlecode.lightstack.log.LoggerFactory;

import org.slf4j.Logger;

import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.routing2.RouteStation;

/** 
 * This class can be used for geoobject description building. It will build
 * short description for the most geoobjects, but in case when geoobject can't 
 * be recognized it'll simply print geoobject's name. 
 */
public class GeoobjectService {
    
    private static final Logger logger = LoggerFactory.make();
    
    private static final String STATION = "Остановка: %s";
    
    private static final String DISTRICT = "%s район";

    /**
     * The checks run in the order RouteStation, Street, District, Building, and the first match
     * wins, so a class that extends more than one of them gets the earlier label. A null argument
     * is logged and yields null. An unrecognized type is logged as an error but still returns
     * getName().
     */
    public String getTextDescription(GeoObject geoobject) {
        if (geoobject == null) {
            logger.error("Ggeoobject is null");
            return null;
        }
        if (RouteStation.class.isAssignableFrom(geoobject.getClass())) {
            RouteStation o = (RouteStation) geoobject;
            return String.format(STATION, o.getStationPlace().getName());
        }
        if (Street.class.isAssignableFrom(geoobject.getClass())) {
            Street o = (Street) geoobject;
            return o.getFullNameWithTown();
        }
        if (District.class.isAssignableFrom(geoobject.getClass())) {
            District o = (District) geoobject;
            // For a District named X this gives "X район".
            return String.format(DISTRICT, o.getName());
        }
        if (Building.class.isAssignableFrom(geoobject.getClass())) {
            Building o = (Building) geoobject;
            return o.getFullAddress();
        }
        logger.error("Unknown geoobject type: {}", geoobject.getClass());
        return geoobject.getName();
    }
    
}
