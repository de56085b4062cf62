/*
 * Read-only transport type: id, key, name and a sort priority.
 */
package ru.cyneza.geo.services.routing2.legacy;

public interface TransportTypeDto {

    public Long getId();

    public int getSortPriority();

    public String getTypeKey();

    public String getName();
}
