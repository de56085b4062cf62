/*
 * JPA entity in table routes_transportway for one element of a route path. It points to its
 * TransportRoutePath and optionally to a RouteStation, stores the path primitive only as a raw id,
 * and carries a sequence number within the path.
 */
package ru.cyneza.geo.models.routing2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Примитив транспортного пути. Включает в себя дополнительные сведения.
 */
@Entity
@Table(name = "routes_transportway")
public class TransportWay extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * Owning side of TransportRoutePath.transportWays, so this field must be set for the element
     * to be stored under its path.
     */
    @ManyToOne
    private TransportRoutePath transportRoutePath; // путь маршрута, которому принадлежит примитив

    @ManyToOne
    private RouteStation routeStation; // остановочная площадка

    /**
     * A plain Long column rather than a relationship, so JPA neither loads nor checks the
     * referenced primitive.
     */
    @Column(name = "transportwayprimitive_id")
    private Long transportWayPrimitive; // идентификатор примитива пути

    /**
     * A primitive int defaults to 0 when never set, so unset elements all share position 0.
     */
    private int orderRate; // порядковый номер данного пути

    public TransportRoutePath getTransportRoutePath() {
        return transportRoutePath;
    }

    public Long getTransportWayPrimitive() {
        return transportWayPrimitive;
    }

    public int getOrderRate() {
        return orderRate;
    }

    public RouteStation getRouteStation() {
        return routeStation;
    }

    public void setRouteStation(RouteStation routeStation) {
        this.routeStation = routeStation;
    }

    public void setTransportWayPrimitive(Long transportWayPrimitive) {
        this.transportWayPrimitive = transportWayPrimitive;
    }

    public void setTransportRoutePath(TransportRoutePath transportRoutePath) {
        this.transportRoutePath = transportRoutePath;
    }

    public void setOrderRate(int orderRate) {
        this.orderRate = orderRate;
    }
}
