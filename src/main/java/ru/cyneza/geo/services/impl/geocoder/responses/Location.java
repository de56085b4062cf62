/*
 * A latitude and longitude pair held as floats. Near 100 degrees a float steps by about 7.6e-6
 * degrees, which is under a metre on the ground.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

/**
 * A point in degrees; Gson fills it from the geocoder's "lat" and "lon".
 */
public class Location {

  private float lat;
  private float lon;

  public float getLat() {
    return lat;
  }

  public void setLat(float lat) {
    this.lat = lat;
  }

  public float getLon() {
    return lon;
  }

  public void setLon(float lon) {
    this.lon = lon;
  }
}
