// Stand-in for ru.geo.geometry.GeometryStorage (the maker's geometry-storage library, not served by
// any registry): a store of geometries grouped in layers.
package ru.geo.geometry;

public interface GeometryStorage {

    void addGeometry(Long layerId, GeoGeometry geometry);
}
