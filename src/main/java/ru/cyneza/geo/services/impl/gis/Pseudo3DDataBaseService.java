/*
 * Keeps the pseudo-3D job apart from storage. Through it the job sets up the scheme, clears an
 * owner's old pieces, reads the outline edges inside a box and saves each piece it makes.
 */
package ru.cyneza.geo.services.impl.gis;

import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

import ru.cyneza.geo.geom.pseudo3d.Edge2D;
import ru.cyneza.geo.services.impl.gis.parameter.Geometry3DParameter;

/**
 * Where the pseudo-3D job reads the buildings' outlines and writes the drawn pieces.
 */
public interface Pseudo3DDataBaseService {

  /** Creates the table of pieces and its view when needed. */
  void buildDataBaseScheme();

  /** Removes the pieces made for the owner. */
  void clearByGeoObjectId(long ownerGeoObjectId);

  /** The edges of each outline inside the bounds, one array per outline. */
  List<Edge2D[]> get2DGeometry(Envelope bounds);

  void save3DGeometry(Geometry3DParameter parameter);
}
