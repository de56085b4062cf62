/*
 * Declares point queries over Primitive entities: by user login across layers, or within one layer
 * given by a BigInteger id.
 */
package ru.cyneza.geo.dao;

import java.math.BigInteger;
import java.util.List;

import ru.cyneza.geo.models.infrastructure.PrimitiveLayer;
import ru.cyneza.geo.models.infrastructure.primitive.Primitive;

/**
 * The daosupport Dao is named in full because this package has its own Dao type with the same
 * simple name.
 */
public interface PrimitiveDao extends com.googlecode.daosupport.dao.Dao<Long, Primitive> {

    /**
     * Primitives under the point, grouped by the layers the user may access.
     */
    List<PrimitiveLayer> findPrimitiveByEntryPointInItsUserLayer(String userLogin, Double x, Double y);

    /**
     * Primitives of the layer whose geometry holds the point (EPSG:3395).
     */
    List<Primitive> findPrimitiveByEntryPointInLayer(BigInteger layerId, Double x, Double y);
}
