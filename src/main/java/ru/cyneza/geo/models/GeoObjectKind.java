/*
 * Bit flags for kinds of geographic objects, so one int can hold any combination of building,
 * district, street, town and route station. isClassName tests whether the bit for a given simple
 * class name is set in a mask. toClassesName turns a mask into a quoted, comma-separated list of
 * those simple names, in flag order.
 */
package ru.cyneza.geo.models;

import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.routing2.RouteStation;

public final class GeoObjectKind {

	public static final int BUILDING = 0x1;
	public static final int DISTRICT = 0x2;
	public static final int STREET = 0x4;
	public static final int TOWN = 0x8;
	public static final int ROUTE_STATION = 0x10;

	private GeoObjectKind() {}

	/**
	 * Returns false for null, for a name matching none of the five classes, and when the matching
	 * bit is clear.
	 */
	public static boolean isClassName(int kind, String className) {
		if (className == null) {
			return false;
		}

		if (className.equals(Building.class.getSimpleName())) {
			return (kind & BUILDING) > 0;
		}
		if (className.equals(District.class.getSimpleName())) {
			return (kind & DISTRICT) > 0;
		}
		if (className.equals(Street.class.getSimpleName())) {
			return (kind & STREET) > 0;
		}
		if (className.equals(Town.class.getSimpleName())) {
			return (kind & TOWN) > 0;
		}
		if (className.equals(RouteStation.class.getSimpleName())) {
			return (kind & ROUTE_STATION) > 0;
		}
		return false;
	}

	public static String toClassesName(int kind) {
		final StringBuilder classes = new StringBuilder();
		if ((kind & BUILDING) > 0) {
			classes.append("'").append(Building.class.getSimpleName()).append("', ");
		}
		if ((kind & DISTRICT) > 0) {
			classes.append("'").append(District.class.getSimpleName()).append("', ");
		}
		if ((kind & STREET) > 0) {
			classes.append("'").append(Street.class.getSimpleName()).append("', ");
		}
		if ((kind & TOWN) > 0) {
			classes.append("'").append(Town.class.getSimpleName()).append("', ");
		}
		if ((kind & ROUTE_STATION) > 0) {
			classes.append("'").append(RouteStation.class.getSimpleName()).append("', ");
		}
		// Drops the trailing comma and space; for example, kind 0x5 gives 'Building', 'Street',
		// and a mask with none of the five bits gives an empty string.
		if (classes.length() > 0) {
			classes.setLength(classes.length() - 2);
		}
		return classes.toString();
	}

}
