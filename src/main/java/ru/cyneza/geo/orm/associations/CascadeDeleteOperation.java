package ru.cyneza.geo.orm.associations;

/**
 * 
 * Strategy of delete related objects
 * 
 */
public enum CascadeDeleteOperation {
	/**
	 * DELETE and NULLIFY correspond to the delete and nullify SQL that HasAnyMetaData renders.
	 */
	DELETE, NULLIFY, NONE
}
