/*
 * Read-only once parsed: there are no setters, so only reflection such as Gson's fills the point
 * and the box.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

/**
 * One object the geocoder found: its point and the box around it. Gson fills the fields.
 */
public class GeocodeGeoobject {

  private Location location;
  private BoundedBox boundedBox;

  public Location getLocation() {
    return location;
  }

  public BoundedBox getBoundedBox() {
    return boundedBox;
  }
}
