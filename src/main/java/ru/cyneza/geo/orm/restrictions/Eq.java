/*
 * Renders "column = ?" for one property, with the resolver turning the property name into its
 * column.
 */
package ru.cyneza.geo.orm.restrictions;

/**
 * property = ?, the value bound from the query parameters in order.
 */
public class Eq implements Criterian {
	private String property;

	public Eq(String property) {
		this.property = property;
	}

	@Override
	public String render(PropertyResolver resolver) {
		return resolver.resolve(property) + " = ?";
	}
}
