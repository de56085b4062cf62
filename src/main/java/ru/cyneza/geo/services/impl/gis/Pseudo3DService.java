/*
 * A single method runs the whole pseudo-3D build and reports a boolean.
 */
package ru.cyneza.geo.services.impl.gis;

/**
 * Builds the pseudo-3D layer.
 */
public interface Pseudo3DService {

  boolean create3DLayers();
}
