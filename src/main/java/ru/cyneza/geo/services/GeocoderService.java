/*
 * Declares a geocoding lookup from country, town and partial address to a GeocodeResponse.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.services.impl.geocoder.responses.GeocodeResponse;

public interface GeocoderService {

    public GeocodeResponse getGeoobject(String country, String town, String partAddress);
}
