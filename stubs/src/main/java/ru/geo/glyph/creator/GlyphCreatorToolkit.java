// Stand-in for ru.geo.glyph.creator.GlyphCreatorToolkit (the maker's glyph library, not served by
// any registry): picks the lines a label can run along.
package ru.geo.glyph.creator;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

public final class GlyphCreatorToolkit {

    private GlyphCreatorToolkit() {
    }

    /**
     * The line strings of a geometry, collections searched through; polygons and points give none.
     */
    public static List<LineString> onlyLines(Geometry geometry) {
        List<LineString> lines = new ArrayList<LineString>();
        if (geometry instanceof LineString) {
            lines.add((LineString) geometry);
        } else if (geometry instanceof GeometryCollection) {
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                lines.addAll(onlyLines(geometry.getGeometryN(i)));
            }
        }
        return lines;
    }
}
