/*
 * Gives the edge fill, roof fill and stroke colours of a layer, read from the layer's default SLD
 * style. Each getter calls checkLayer. On the first request for a layer, it fetches the style
 * through GeoserverApiService and reads the first rule's polygon fill and stroke with two
 * precompiled XPath expressions. It then fills all four maps at once. Later calls for that layer
 * only read the maps.
 */
package ru.cyneza.geo.services.impl.gis;

import com.googlecode.daosupport.CollectionFactory;

import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;

import ru.cyneza.geo.services.GeoserverApiService;
import ru.cyneza.geo.services.utils.SldNamespaceContext;
import ru.cyneza.geo.utils.RenderingUtils;
import ru.cyneza.geo.utils.XPathUtils;

/**
 * Позволяет получать цвета граней, крыши и обводки для геометрии
 *
 */
public class GeometryColorService {

  /**
   * A layer key present here is the cache marker checked by checkLayer, so all four maps have to
   * be filled together.
   */
  private final Map<String, String> fillColors;

  private final Map<String, String> edgeFillColors;

  private final Map<String, String> roofFillColors;

  private final Map<String, String> strokeColors;

  private final GeoserverApiService geoserverApiService;

  private final XPathExpression sldPolygonFillColorExpr;
  private final XPathExpression sldPolygonStrokeColorExpr;

  /**
   * These are the factors passed to RenderingUtils.scaleColor to derive the edge and roof fills
   * from the base fill colour.
   */
  private final double edgeColorScale;

  private final double roofColorScale;

  public GeometryColorService(final GeoserverApiService geoserverApiService,
                              final double edgeColorScale, final double roofColorScale) {
    this.fillColors = CollectionFactory.newMap();
    this.edgeFillColors = CollectionFactory.newMap();
    this.roofFillColors = CollectionFactory.newMap();
    this.strokeColors = CollectionFactory.newMap();
    this.geoserverApiService = geoserverApiService;

    // Both expressions are compiled once here and reused for every layer. They read only Rule[1],
    // so colours in later rules are ignored.
    this.sldPolygonFillColorExpr = XPathUtils.compileExpression(XPathUtils.createXpath(new SldNamespaceContext()),
          "/sld:StyledLayerDescriptor/sld:NamedLayer/sld:UserStyle/sld:FeatureTypeStyle/sld:Rule[1]/sld:PolygonSymbolizer/sld:Fill/sld:CssParameter[@name='fill']");
    this.sldPolygonStrokeColorExpr = XPathUtils.compileExpression(XPathUtils.createXpath(new SldNamespaceContext()),
          "/sld:StyledLayerDescriptor/sld:NamedLayer/sld:UserStyle/sld:FeatureTypeStyle/sld:Rule[1]/sld:PolygonSymbolizer/sld:Stroke/sld:CssParameter[@name='stroke']");

    this.edgeColorScale = edgeColorScale;
    this.roofColorScale = roofColorScale;
  }

  private void checkLayer(final String layerName) {
    if (!fillColors.containsKey(layerName)) {
      createColor(layerName);
    }
  }

  private void createColor(final String layerName) {
    final Document sld = geoserverApiService.getDefaultStyle(layerName);

    // Evaluating as STRING returns the CssParameter text directly instead of a node.
    final String fillColor = (String) XPathUtils.evaluateExpression(sld, sldPolygonFillColorExpr,
      XPathConstants.STRING);
    final String strokeColor = (String) XPathUtils.evaluateExpression(sld, sldPolygonStrokeColorExpr,
      XPathConstants.STRING);

    fillColors.put(layerName, fillColor);
    edgeFillColors.put(layerName, RenderingUtils.scaleColor(fillColor, edgeColorScale));
    roofFillColors.put(layerName, RenderingUtils.scaleColor(fillColor, roofColorScale));
    strokeColors.put(layerName, strokeColor);
  }

  public String getStrokeColor(final String layerName) {
    checkLayer(layerName);
    return strokeColors.get(layerName);
  }

  public String getEdgeFillColor(final String layerName) {
    checkLayer(layerName);
    return edgeFillColors.get(layerName);
  }

  public String getRoofFillColor(final String layerName) {
    checkLayer(layerName);
    return roofFillColors.get(layerName);
  }
}
