/*
 * Data access for RSExportLayer, with nothing beyond the inherited operations.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.RSExportLayer;

public interface RSExportLayerDao extends Dao<RSExportLayer> {
}
