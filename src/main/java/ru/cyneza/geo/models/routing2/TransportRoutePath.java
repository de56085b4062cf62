/*
 * JPA entity in table routes_transportroutepath for one path of a route. It links back to its
 * TransportRoute and owns the TransportWay elements that make it up; persist and remove cascade to
 * those elements.
 */
package ru.cyneza.geo.models.routing2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Путь, который пробегает транспорт в соответствии со своим маршрутом.
 */
@Entity
@Table(name = "routes_transportroutepath")
public class TransportRoutePath extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String comment; // комментарий к пути

    /**
     * Owning side of TransportRoute.paths: this field, not the route's list, decides the stored
     * link.
     */
    @ManyToOne
    private TransportRoute transportRoute; // транспортный маршрут, которому принадлежит путь

    /**
     * No ordering is declared on this list, so the sequence of elements comes from
     * TransportWay.orderRate rather than list position.
     */
    @OneToMany(mappedBy = "transportRoutePath", cascade = { CascadeType.PERSIST, CascadeType.REMOVE })
    private List<TransportWay> transportWays; // транспортные пути, из которых состоит путь маршрута

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public TransportRoute getTransportRoute() {
        return transportRoute;
    }

    public void setTransportRoute(TransportRoute transportRoute) {
        this.transportRoute = transportRoute;
    }

    public List<TransportWay> getTransportWays() {
        return transportWays;
    }

    public void setTransportWays(List<TransportWay> transportWays) {
        this.transportWays = transportWays;
    }
}
