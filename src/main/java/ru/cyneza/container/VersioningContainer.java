/*
 * Adds to the container contract the ids of removed geometries.
 */
package ru.cyneza.container;

import java.util.ArrayList;

/**
 * A geometry container that remembers the ids of the geometries removed from it.
 */
public interface VersioningContainer extends GeometryContainer {

    ArrayList<Long> getRemovedGeometry();
}
