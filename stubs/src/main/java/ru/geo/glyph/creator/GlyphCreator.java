// Stand-in for ru.geo.glyph.creator.GlyphCreator (the maker's glyph library, not served by any
// registry): lays a label along a line, one glyph per character centred on the line, each turned to
// the line's direction there. A label that is longer than the line, or that would overlap a label
// already placed, is left out. Map units per font unit come from the system property
// 4geo.globalScale (1 if unset).
package ru.geo.glyph.creator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.linearref.LengthIndexedLine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.cyneza.geo.render.geom.Glyph;
import ru.geo.glyph.creator.impl.QuadTreeOverlapController;

public class GlyphCreator {

    private final QuadTreeOverlapController overlapController;
    private final GeometryFactory factory = new GeometryFactory();

    public GlyphCreator(QuadTreeOverlapController overlapController) {
        this.overlapController = overlapController;
    }

    public Collection<Glyph> create(List<LineString> lines, String label) {
        List<Glyph> result = new ArrayList<Glyph>();
        if (label == null || label.trim().isEmpty()) {
            return result;
        }
        double scale = Double.parseDouble(System.getProperty("4geo.globalScale", "1"));
        Font font = LayoutProperites.getFont();
        FontRenderContext frc = LayoutProperites.getFontrendercontext();
        double size = font.getSize2D() * scale;
        double[] advances = new double[label.length()];
        double total = 0;
        for (int i = 0; i < label.length(); i++) {
            advances[i] = font.getStringBounds(label.substring(i, i + 1), frc).getWidth() * scale;
            total += advances[i];
        }

        for (LineString line : lines) {
            if (line.getLength() < total) {
                continue;
            }
            // Text reads left to right, so a line drawn westwards is walked from its end.
            LineString path = line.getEndPoint().getX() < line.getStartPoint().getX() ? (LineString) line.reverse() : line;
            LengthIndexedLine indexed = new LengthIndexedLine(path);
            double position = (path.getLength() - total) / 2;
            List<Glyph> glyphs = new ArrayList<Glyph>();
            List<Envelope> boxes = new ArrayList<Envelope>();
            for (int i = 0; i < label.length(); i++) {
                Coordinate from = indexed.extractPoint(position);
                Coordinate to = indexed.extractPoint(position + advances[i]);
                double angle = Math.atan2(to.y - from.y, to.x - from.x);
                Envelope box = new Envelope(from, to);
                box.expandBy(size / 2);
                boxes.add(box);
                glyphs.add(new Glyph(factory.createPoint(from), label.substring(i, i + 1), angle, size));
                position += advances[i];
            }
            if (overlapController.overlaps(boxes)) {
                continue;
            }
            overlapController.add(boxes);
            result.addAll(glyphs);
        }
        return result;
    }
}
