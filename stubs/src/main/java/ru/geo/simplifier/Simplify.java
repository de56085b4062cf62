// Stand-in for ru.geo.simplifier.Simplify (the maker's simplifier library, not served by any
// registry): rewrites a geometry storage file with its lines and polygons simplified by
// Douglas-Peucker. Points, glyphs and shapes that would lose their kind or vanish stay as they were;
// a simplified shape keeps within its old envelope, so an index over the file stays valid.
package ru.geo.simplifier;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

import java.io.File;
import java.io.IOException;

import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.impl.FileGeometryStorage;

public final class Simplify {

    private Simplify() {
    }

    public static void simplify(File in, File out, double threshold) throws IOException {
        FileGeometryStorage source = FileGeometryStorage.read(in);
        FileGeometryStorage target = new FileGeometryStorage(out, source.getVersion());
        for (Long layerId : source.getLayerIds()) {
            for (GeoGeometry g : source.getLayer(layerId)) {
                Geometry geometry = g.getGeometry();
                if (geometry.getDimension() > 0) {
                    Geometry simple = DouglasPeuckerSimplifier.simplify(geometry, threshold);
                    if (!simple.isEmpty() && simple.getClass() == geometry.getClass()) {
                        g.setGeometry(simple);
                    }
                }
                target.addGeometry(layerId, g);
            }
        }
        target.save();
    }
}
