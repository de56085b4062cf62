/*
 * Read-only station place: id, name and the ids of its stations.
 */
package ru.cyneza.geo.services.routing2.legacy;

public interface StationPlaceDto {

    public Long getId();

    public String getName();

    public Long[] getStations();
}
