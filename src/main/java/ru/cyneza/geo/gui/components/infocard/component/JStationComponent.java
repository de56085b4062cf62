/*
 * Looks up the routing resolver bean and asks StationCardHelper for the station's card content,
 * grouped by transport type. It renders one HTML line per group: the bold escaped type name, then
 * the escaped route numbers joined by commas. The text is built once in the constructor, so the
 * component does not follow later changes to the routes.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.map.MapContext;
import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.services.StationCardHelper;
import ru.cyneza.geo.services.StationCardHelper.StationCardContent;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;

/**
 * The routes that stop at the station, one line for each transport type, e.g. "Автобус: 1, 5,
 * 12". The routes come from the "routingObjectResolver" bean.
 */
public class JStationComponent extends JInfoLineComponent {

    private static final long serialVersionUID = 1L;

    public JStationComponent(RouteStation station, Style style, LayerManager layerManager, MapContext mapContext) {
        super(routes(station), style);
    }

    private static String routes(RouteStation station) {
        // Looked up in the application on every construction; nothing here caches it.
        RoutingObjectResolver resolver = (RoutingObjectResolver) Application.getBean("routingObjectResolver");
        List<String> lines = new ArrayList<String>();
        for (StationCardContent content : StationCardHelper.stationCardContent(station, resolver)) {
            List<String> numbers = new ArrayList<String>();
            for (TransportRouteDto route : content.getRoutes()) {
                numbers.add(escape(route.getRouteNumber()));
            }
            // A group with no routes still yields its bold type name with nothing after the colon.
            lines.add("<b>" + escape(content.getType().getName()) + ":</b> " + StringUtils.join(numbers, ", "));
        }
        // No groups give an empty string, and the line stays hidden.
        return StringUtils.join(lines, "<br>");
    }
}
