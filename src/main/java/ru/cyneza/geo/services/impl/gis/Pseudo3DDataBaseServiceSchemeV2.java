/*
 * Builds the SQL text that the inherited pseudo-3D database logic uses for one layer table. The
 * query selects each footprint's geometry id, its geometry as binary, its height, its building
 * number as a label, and its layer code, keeping only rows whose geometry intersects a bound
 * parameter and, optionally, leaving out configured layers.
 */
package ru.cyneza.geo.services.impl.gis;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class Pseudo3DDataBaseServiceSchemeV2 extends AbstractPseudo3DDataBaseService {
    private final String excludeLayers;

    public Pseudo3DDataBaseServiceSchemeV2(JdbcTemplate jdbcTemplate, Edge2DFactory edge2dFactory, String pseudo3dSortedView,
                                           String[] pseudo3dLayers, String excludeLayers) {
        super(jdbcTemplate, edge2dFactory, pseudo3dSortedView, pseudo3dLayers);

        this.excludeLayers = excludeLayers;
    }

    @Override
    protected String getSql(String layerName) {
        // The single ? is the geometry tested by intersects. The left join keeps footprints that
        // have no geoobject, and their labelstring is then null. The distinct keyword removes
        // duplicate rows that the joins can produce.
        StringBuilder sql = new StringBuilder("select distinct p.geometry_id as id, asBinary(g.geometry) as location, ")
            .append(" p.height as height , go.building_number as labelstring, l.code as code ")
            .append(" from ").append(layerName).append(" as p ")
            .append(" join geometries as g on g.id = p.geometry_id ")
            .append(" join layer as l on l.id = g.layer_id and l.accesslevel = 0 and l.isdeleted = false")
            .append(" left join geoobject as go on go.infrastructure_id = p.infrastructure_id ")
            .append(" where intersects(g.geometry, ?)");

        // excludeLayers is inserted verbatim into the in-list, so it must already be a
        // comma-separated id list such as "3,7". A null or blank value skips the filter.
        if(StringUtils.isNotBlank(excludeLayers)) {
            sql.append("and g.layer_id not in (").append(excludeLayers).append(")");
        }

        return sql.toString();
    }
}
