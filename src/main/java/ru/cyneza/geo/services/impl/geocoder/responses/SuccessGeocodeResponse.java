/*
 * Successful geocoder reply filled from JSON. A null result makes the handler try the error shape
 * instead.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

public class SuccessGeocodeResponse implements GeocodeResponse {

  private int status;
  private int count;
  private SuccessGeocodeResult result;

  public int getStatus() {
    return status;
  }

  public int getCount() {
    return count;
  }

  public SuccessGeocodeResult getResult() {
    return result;
  }
}
