package ru.cyneza.geo.orm.associations;

/**
 * HAS_MANY and MANY_TO_MANY are the only types PropertyMetaData treats as collections.
 */
public enum AssociationType {
	/**
	 * 
	 * Functional analog for relations many to one
	 * 
	 */
	BELONGS_TO, /**
	 * 
	 * Functional analog for relations one to many
	 * 
	 */
	HAS_MANY, /**
	 * 
	 * Functional analog for relations one to one
	 * 
	 */
	HAS_ONE, /**
	 * 
	 * Functional analog for relations many to many
	 * 
	 */
	MANY_TO_MANY
}
