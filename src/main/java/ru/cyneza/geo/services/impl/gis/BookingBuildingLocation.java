/*
 * Finds a building's map location by looking up the building from the request's buildingId and
 * geocoding its town, street and number. buildingLocation loads the building through the
 * DaoManager. requestToGeocoder calls GeocoderService and keeps only the first match of a
 * successful reply. createBuildingLocation copies that match's point and bounding box into a
 * BuildingLocation. Every miss along the way ends in null.
 */
package ru.cyneza.geo.services.impl.gis;

import com.googlecode.daosupport.dao.DaoManager;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.services.Request;

import ru.cyneza.geo.dao.BuildingDao;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.services.BuildingLocation;
import ru.cyneza.geo.services.BuildingLocationService;
import ru.cyneza.geo.services.GeocoderService;
import ru.cyneza.geo.services.impl.geocoder.responses.GeocodeGeoobject;
import ru.cyneza.geo.services.impl.geocoder.responses.GeocodeResponse;
import ru.cyneza.geo.services.impl.geocoder.responses.Location;
import ru.cyneza.geo.services.impl.geocoder.responses.SuccessGeocodeResponse;

public class BookingBuildingLocation implements BuildingLocationService {

  private GeocoderService geocoderService;

  public BookingBuildingLocation(GeocoderService geocoderService) {
    super();
    this.geocoderService = geocoderService;
  }

  @Override
  public BuildingLocation buildingLocation(Request request, DaoManager daoManager) {

    String buildingId = request.getParameter("buildingId");

    // An empty or missing buildingId yields null; a non-numeric one makes Long.parseLong throw
    // NumberFormatException to the caller.
    if (!StringUtils.isEmpty(buildingId)) {

      Long id = Long.parseLong(buildingId);

      Building building = daoManager.getDao(BuildingDao.class).findById(id);

      if (building != null) {
        return requestToGeocoder(building);
      }
    }

    return null;
  }

  /**
   * выполняет запрос в геокодер
   * @param building для которого подбираем запрос
   * @return результат запроса
   */
  private BuildingLocation requestToGeocoder(Building building) {

    GeocodeResponse geocoderResponse = geocoderService.getGeoobject(
        building.getTown().getName(),
        building.getStreet().getFullName(),
        building.getNumber());

    // This is an exact class comparison: an ErrorGeocodeResponse, a null reply from a failed
    // request, or any subclass all lead to null.
    if (geocoderResponse != null && SuccessGeocodeResponse.class.equals(geocoderResponse.getClass())) {
      SuccessGeocodeResponse success = (SuccessGeocodeResponse) geocoderResponse;

      if (success.getResult().getGeoobject() != null && success.getResult().getGeoobject().size() > 0) {
        // Only the first match is used; of three candidates, index 0 wins.
        GeocodeGeoobject geoobject = success.getResult().getGeoobject().get(0);

        return createBuildingLocation(geoobject);
      }
    }

    return null;
  }

  private BuildingLocation createBuildingLocation(GeocodeGeoobject geoobject) {

    BuildingLocation buildingLocation = null;

    if (geoobject != null) {
      buildingLocation = new BuildingLocation();

      // The coordinates are copied into a new Location, while the bounded box object is passed on
      // as it is.
      Location location = new Location();

      location.setLat(geoobject.getLocation().getLat());
      location.setLon(geoobject.getLocation().getLon());

      buildingLocation.setLocation(location);

      buildingLocation.setBoundedBox(geoobject.getBoundedBox());
    }

    return buildingLocation;

  }

}
