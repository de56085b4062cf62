/*
 * Renders an equality between two resolved properties, so it adds no placeholder and takes no
 * query parameter.
 */
package ru.cyneza.geo.orm.restrictions;

/**
 * left = right, two properties compared.
 */
public class Eqp implements Criterian {
	private String left;
	private String right;

	public Eqp(String left, String right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public String render(PropertyResolver resolver) {
		return resolver.resolve(left) + " = " + resolver.resolve(right);
	}
}
