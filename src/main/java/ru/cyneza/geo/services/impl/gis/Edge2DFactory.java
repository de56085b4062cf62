/*
 * Turns one WKB-encoded geometry into its array of 2D edges.
 */
package ru.cyneza.geo.services.impl.gis;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;

/**
 * The edges of a geometry given as WKB.
 */
public interface Edge2DFactory {

  Edge2D[] create(byte[] wkb);
}
