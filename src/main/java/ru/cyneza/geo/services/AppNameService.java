/*
 * Contract giving the portal application's name. AppNameServiceImpl reads it from a symbol.
 */
package ru.cyneza.geo.services;

/**
 * Name of the running portal application.
 */
public interface AppNameService {

    String getAppName();
}
