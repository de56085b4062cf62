/*
 * Turns a project geometry into a GeoGeometry for file storage. convert switches on the integer
 * feature type, casts the JTS geometry (and for some types the object itself) to the matching
 * class, and picks the matching GeoGeometryBuilder factory. It then copies the shared fields
 * (height, geo-object id, label and, when present, the internal point) onto the builder and
 * returns the built geometry. The class keeps no state and cannot be instantiated.
 */
package ru.cyneza.geo.assembler.copiers;

import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.impl.GeoGeometryBuilder;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.render.geom.BridgeLine;
import ru.cyneza.geo.render.geom.Glyph;

/**
 * Тулкит для конвентарции geom -> geoobject в случае правильной реализации
 * декстопной фабрики объект конвертации по сути просто нужно записать контретный тип
 * 
 * нужно для отвязке geometryToolkit от специфики проекта
 *
 *
 */
public class DesktopGeometryConverter {

	/**
	 * The private constructor leaves the static convert method as the only entry point.
	 */
	private DesktopGeometryConverter() {
	}
	
	/**
	 * The feature type picks both the factory and the casts. If the type number and the object's
	 * real class disagree, a ClassCastException escapes instead of an IllegalArgumentException.
	 */
	public static GeoGeometry convert(Geometry<?> g){
		GeoGeometryBuilder builder;
		switch (g.getFeatureType()) {
		// Note and icon points are rejected with their own messages rather than falling through to
		// the default branch.
		case 1: // NOTE_POINT
			throw new IllegalArgumentException("Unsupported feature type NOTE_POINT");
		case 7: // ICON_POINT
			throw new IllegalArgumentException("Unsupported feature type ICON_POINT");
			
		case 0: // POINT
			builder = GeoGeometryBuilder.point(g.getId(), (Point) g.getJtsGeometry());
			break;
			
		case 2: // LINE
			builder = GeoGeometryBuilder.line(g.getId(), (LineString) g.getJtsGeometry());
			break;
			
		case 8: // ARROW_LINE
			builder = GeoGeometryBuilder.arrowLine(g.getId(), (LineString) g.getJtsGeometry());
			break;
			
		case 3: // POLYGON
			// Polygons also pass a convexity flag, which needs g to be the render Polygon
			// subclass.
			builder = GeoGeometryBuilder.polygon(g.getId(), (Polygon) g.getJtsGeometry(), ((ru.cyneza.geo.render.geom.Polygon) g).isConvex());
			break;
			
		case 4: // GEOMETRY_COLLECTION
			builder = GeoGeometryBuilder.geometryCollection(g.getId(), (GeometryCollection) g.getJtsGeometry());
			break;
			
		case 9: // RAILWAY_LINE
			builder = GeoGeometryBuilder.railway(g.getId(), (LineString) g.getJtsGeometry());
			break;
			
		case 10: // RAILWAY_GEOMETRY_COLLECTION
			builder = GeoGeometryBuilder.railwayGeometryCollection(g.getId(), (GeometryCollection) g.getJtsGeometry());
			break;
		
		case 13: // TRAMWAY_LINE
			builder = GeoGeometryBuilder.tramway(g.getId(), (LineString) g.getJtsGeometry());
			break;
			
		case 14: // TRAMWAY_GEOMETRY_COLLECTION
			builder = GeoGeometryBuilder.tramwayGeometryCollection(g.getId(), (GeometryCollection) g.getJtsGeometry());
			break;
			
		case 11: // BRIDGE
			// Bridges pass their height truncated to an int, e.g. 7.9 becomes 7.
			builder = GeoGeometryBuilder.bridge(g.getId(), ((BridgeLine) g).getJtsGeometry(), (int) g.getGeometryHeight());
			break;
			
		case 12: // BRIDGE_GEOMETRY_COLLECTION
			builder = GeoGeometryBuilder.bridgeGeometryCollection(g.getId(), (GeometryCollection) g.getJtsGeometry());
			break;
		
		case 5: // GLYPH
			Glyph glyph = (Glyph) g;
			// Glyphs carry text, angle, size and a line string, so g is cast once and these values
			// are read from it.
			builder = GeoGeometryBuilder.glyph(g.getId(), glyph.getJtsGeometry(), glyph.getGlyphText(), glyph.getAngle(), glyph.getSize(), glyph.getLineString());
			break;
			
		case 6: // STATION_POINT
			builder = GeoGeometryBuilder.stationPoint(g.getId(), (Polygon) g.getJtsGeometry());
			break;
			
		// Any type number without a case ends here. The message shows the class name, not the
		// number.
		default: 
			throw new IllegalArgumentException("Unsupported geometryType: " + g.getClass().getCanonicalName());
		}

		// These fields are set after the switch, so each branch only has to create its builder.
		builder
			.setGeometryHeight(g.getGeometryHeight())
			.setGeoobjectId(g.getGeoObjectId())
			.setLabel(g.getLabelString())
		;
		
		// A NullPointerException from reading or setting the internal point is swallowed, so
		// geometries without one are still converted.
		try {
			builder.setInternalPoint(g.getInternalPoint());
		} catch (NullPointerException e) {
			// внутренняя точка необязательна
		}
	
		return builder.geometry();
	}
}
