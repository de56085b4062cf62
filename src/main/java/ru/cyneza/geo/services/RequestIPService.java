/*
 * Declares one method that yields an IP address as a string.
 */
package ru.cyneza.geo.services;

public interface RequestIPService {
	String getIp();
}
