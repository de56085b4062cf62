/*
 * Holds the two corner locations of a geocoded object's bounding box: north-west and south-east.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

public class BoundedBox {

  private Location northWest;
  private Location southEast;

  public Location getNorthWest() {
    return northWest;
  }

  public Location getSouthEast() {
    return southEast;
  }

}
