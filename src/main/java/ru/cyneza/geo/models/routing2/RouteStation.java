/*
 * JPA entity linking a stop place to a transport type through two many-to-one references, with its
 * remaining fields inherited from GeoObject.
 */
package ru.cyneza.geo.models.routing2;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Связь остановочной площадки с видом транспорта.
 */
@Entity
public class RouteStation extends GeoObject {
    private static final long serialVersionUID = 1L;
    
    @ManyToOne
    private StationPlace stationPlace; // площадка или остановка
    @ManyToOne
    private TransportType transportType; // вид транспорта
    
    public StationPlace getStationPlace() {
        return stationPlace;
    }
    
    public void setStationPlace(StationPlace stationPlace) {
        this.stationPlace = stationPlace;
    }
    
    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }
    
    public TransportType getTransportType() {
        return transportType;
    }

    @Override
    public String toString() {
        // Shows only the place name and id, not the transport type, and prints null when no place
        // is set.
        return "RouteStation [stationPlace=" + (stationPlace != null ? stationPlace.getName() : null) + ", getId()=" + getId() + "]";
    }
    
}
