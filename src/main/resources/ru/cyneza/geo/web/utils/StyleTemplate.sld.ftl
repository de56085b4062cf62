<?xml version="1.0" encoding="UTF-8"?>
<#-- The desktop style of one export layer: layerName, styleName, fill and stroke ("#rrggbb"),
     isPseudo3d (the layer's polygons are drawn raised: a wall in the stroke colour under a roof
     moved up). -->
<StyledLayerDescriptor version="1.0.0" xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc"
                       xmlns:xlink="http://www.w3.org/1999/xlink" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                       xsi:schemaLocation="http://www.opengis.net/sld StyledLayerDescriptor.xsd">
  <NamedLayer>
    <Name>${layerName}</Name>
    <UserStyle>
      <Name>${styleName}</Name>
      <FeatureTypeStyle>
        <Rule>
<#if isPseudo3d>
          <PolygonSymbolizer>
            <Fill>
              <CssParameter name="fill">${stroke}</CssParameter>
            </Fill>
          </PolygonSymbolizer>
          <PolygonSymbolizer>
            <Geometry>
              <ogc:Function name="offset">
                <ogc:PropertyName>the_geom</ogc:PropertyName>
                <ogc:Literal>0</ogc:Literal>
                <ogc:Literal>3</ogc:Literal>
              </ogc:Function>
            </Geometry>
            <Fill>
              <CssParameter name="fill">${fill}</CssParameter>
            </Fill>
            <Stroke>
              <CssParameter name="stroke">${stroke}</CssParameter>
            </Stroke>
          </PolygonSymbolizer>
<#else>
          <PolygonSymbolizer>
            <Fill>
              <CssParameter name="fill">${fill}</CssParameter>
            </Fill>
            <Stroke>
              <CssParameter name="stroke">${stroke}</CssParameter>
            </Stroke>
          </PolygonSymbolizer>
</#if>
        </Rule>
      </FeatureTypeStyle>
    </UserStyle>
  </NamedLayer>
</StyledLayerDescriptor>
