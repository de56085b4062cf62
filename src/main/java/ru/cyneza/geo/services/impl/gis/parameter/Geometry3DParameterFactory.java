/*
 * Each method maps one raised edge to one piece to store. These are the bottom, the roof moved by
 * the roof shift, and a plain piece plus the bottom, first and last ribs, each moved by an x/y
 * offset.
 */
package ru.cyneza.geo.services.impl.gis.parameter;

import ru.cyneza.geo.geom.pseudo3d.Edge3D;

/**
 * Makes the pieces drawn for a raised edge.
 */
public interface Geometry3DParameterFactory {

    Geometry3DParameter getBottomParameter(Edge3D edge);

    Geometry3DParameter getRoofParameter(Edge3D edge, double roofShiftX, double roofShiftY);

    Geometry3DParameter getParameter(Edge3D edge, double offsetX, double offsetY);

    Geometry3DParameter getBottomRibParameter(Edge3D edge, double offsetX, double offsetY);

    Geometry3DParameter getFirstRibParameter(Edge3D edge, double offsetX, double offsetY);

    Geometry3DParameter getLastRibParameter(Edge3D edge, double offsetX, double offsetY);
}
