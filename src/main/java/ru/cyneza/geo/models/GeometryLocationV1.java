/*
 * Hibernate immutable entity read from the cache_geometry_location table, adding the geometryid
 * column to what GeometryLocation maps.
 */
package ru.cyneza.geo.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name="cache_geometry_location")
public class GeometryLocationV1 extends GeometryLocation {

	private static final long serialVersionUID = 1L;

	@Column(name="geometryid")
	private Long geomertyId;
}
