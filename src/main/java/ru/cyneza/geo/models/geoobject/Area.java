/*
 * Geo object subclass adding no fields, so it stores only inherited data.
 */
package ru.cyneza.geo.models.geoobject;

import javax.persistence.Entity;

/**
 * A map area such as a park or a square; its kind is the geo object type.
 */
@Entity
public class Area extends GeoObject {

    private static final long serialVersionUID = 1L;
}
