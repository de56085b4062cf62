package ru.cyneza.geo.dao.internal.models;

/**
 * Full information of a playbill event as the pages show it.
 */
public abstract class EventInformation {
}
