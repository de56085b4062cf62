/*
 * Read-only transport route: id, route number and its transport type.
 */
package ru.cyneza.geo.services.routing2.legacy;

public interface TransportRouteDto {
    
    public TransportTypeDto getTransportTypeDto();
    
    public String getRouteNumber();
    
    public Long getId();
}
