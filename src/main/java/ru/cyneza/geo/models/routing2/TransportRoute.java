/*
 * JPA entity for a numbered route served by one transport type in one town, which also owns its
 * paths. Persisting or removing a route cascades to the TransportRoutePath rows that point back to
 * it through their transportRoute field. TransportRoutePath in turn cascades to its TransportWay
 * elements, so removing a route removes the whole chain.
 */
package ru.cyneza.geo.models.routing2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import ru.cyneza.geo.models.geoobject.Town;

/**
 * Маршрут транспорта.
 */
@Entity
public class TransportRoute extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private TransportType transportType; // вид транспорта, обслуживающий данный маршрут
    @Basic(optional = false)
    private String routeNumber; // номер маршрута
    @ManyToOne(optional = false)
    private Town town; // город, в котором находится маршрут

    /**
     * mappedBy makes TransportRoutePath.transportRoute the owning side, so a path added to this
     * list is stored with its link only if that field is set as well.
     */
    @OneToMany(mappedBy = "transportRoute", cascade = { CascadeType.PERSIST, CascadeType.REMOVE })
    private List<TransportRoutePath> paths;

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    @Override
    public String toString() {
        // Produces text such as "12, town name, type name", dropping each missing part together
        // with its comma.
        StringBuilder stringBuilder = new StringBuilder(routeNumber);
        if (town != null) {
            stringBuilder.append(", ").append(town.getName());
        }
        if (transportType != null) {
            stringBuilder.append(", ").append(transportType.getName());
        }
        return stringBuilder.toString();
    }

    public void setPaths(List<TransportRoutePath> paths) {
        this.paths = paths;
    }

    public List<TransportRoutePath> getPaths() {
        return paths;
    }
}
