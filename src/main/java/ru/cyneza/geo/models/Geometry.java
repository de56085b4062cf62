/*
 * Geometry entity type that adds only a serialization version to EntityBeanSeq.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

public class Geometry extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;

}
