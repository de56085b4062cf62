/*
 * A label character placed on the map: a point with its text, angle and size. The font is known
 * only at render time, so createGlyphLineString must be called with it before getLineString gives
 * a value.
 */
package ru.cyneza.geo.render.geom;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import ru.cyneza.geo.utils.GisUtils;

/**
 * One character of a label placed on the map: its text starts at the point and runs at the angle
 * (radians, counter-clockwise from the x axis); size is the character height in map units.
 */
public class Glyph extends ru.cyneza.geo.geom.Point {

    private final String glyphText;
    private final double angle;
    private final double size;
    private LineString lineString;

    public Glyph(Point point, String glyphText, double angle, double size) {
        super(point);
        this.glyphText = glyphText;
        this.angle = angle;
        this.size = size;
    }

    @Override
    public int getFeatureType() {
        return GLYPH;
    }

    public String getGlyphText() {
        return glyphText;
    }

    public double getAngle() {
        return angle;
    }

    public double getSize() {
        return size;
    }

    /**
     * The base line of the text, null until {@link #createGlyphLineString(Font, FontRenderContext)}.
     */
    public LineString getLineString() {
        return lineString;
    }

    /**
     * Makes the base line: from the point, at the angle, as long as the text is wide in the font
     * scaled to the glyph size.
     */
    public void createGlyphLineString(Font font, FontRenderContext fontRenderContext) {
        // Width is measured in the font, then rescaled to map units: e.g. text 20 wide in a
        // 10-point font with size 5 gives 20 * 5 / 10 = 10.
        double width = font.getStringBounds(glyphText, fontRenderContext).getWidth() * size / font.getSize2D();
        Coordinate start = getJtsGeometry().getCoordinate();
        // The end lies at width along the angle: angle 0 runs along +x and PI/2 along +y.
        Coordinate end = new Coordinate(start.x + width * Math.cos(angle), start.y + width * Math.sin(angle));
        // The start is copied into a new Coordinate, so the line does not hold the instance that
        // getCoordinate returned.
        lineString = GisUtils.getGeometryFactory().createLineString(new Coordinate[] { new Coordinate(start), end });
    }
}
