/*
 * Looks up a building's stored point by the request's buildingId through GeometryLocationDAOV2,
 * with no geocoder call and no bounding box. An empty id or a missing record returns null.
 */
package ru.cyneza.geo.services.impl.gis;

import com.googlecode.daosupport.dao.DaoManager;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.services.Request;

import ru.cyneza.geo.dao.GeometryLocationDAOV2;
import ru.cyneza.geo.models.GeometryLocationV2;
import ru.cyneza.geo.services.BuildingLocation;
import ru.cyneza.geo.services.BuildingLocationService;
import ru.cyneza.geo.services.impl.geocoder.responses.Location;

public class DefaultBuildingLocation implements BuildingLocationService {
  @Override public BuildingLocation buildingLocation(final Request request, final DaoManager daoManager) {
    BuildingLocation result = null;
    String buildingId = request.getParameter("buildingId");
    if(StringUtils.isEmpty(buildingId)){
      return result;
    }
    // A non-numeric id makes parseLong throw to the caller.
    Long id = Long.parseLong(buildingId);
    GeometryLocationV2 gl = daoManager.getDao(GeometryLocationDAOV2.class).findByGeoobjectId(id);

    if(gl != null){
      result = new BuildingLocation();
      Location location = new Location();
      // floatValue narrows the stored coordinates to the float fields of Location.
      location.setLat(gl.getLat().floatValue());
      location.setLon(gl.getLon().floatValue());
      result.setLocation(location);
    }

    return result;
  }
}
