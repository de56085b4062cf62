/*
 * Error reply from the geocoder, filled from JSON. The handler treats a non-null codeError as the
 * sign that a body is of this kind.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

public class ErrorGeocodeResponse implements GeocodeResponse {

  private int status;
  private String codeError;
  private String message;

  public int getStatus() {
    return status;
  }

  public String getCodeError() {
    return codeError;
  }

  public String getMessage() {
    return message;
  }
}
