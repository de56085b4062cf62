/*
 * Renders a SQL like test on one property; no wildcards are added, so any % must already be in the
 * bound pattern.
 */
package ru.cyneza.geo.orm.restrictions;

/**
 * property like ?, the pattern bound from the query parameters in order.
 */
public class Match implements Criterian {
	private String property;

	public Match(String property) {
		this.property = property;
	}

	@Override
	public String render(PropertyResolver resolver) {
		return resolver.resolve(property) + " like ?";
	}
}
