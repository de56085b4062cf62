/*
 * Marker type shared by the success and error geocoder replies.
 */
package ru.cyneza.geo.services.impl.geocoder.responses;

public interface GeocodeResponse {

}
