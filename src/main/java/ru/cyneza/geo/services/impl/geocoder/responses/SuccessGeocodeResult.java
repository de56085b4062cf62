/*
 * Wraps the list of matched geoobjects; callers use only the first entry.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

import java.util.List;

public class SuccessGeocodeResult {

  private List<GeocodeGeoobject> geoobject;

  public List<GeocodeGeoobject> getGeoobject() {
    return geoobject;
  }
}
