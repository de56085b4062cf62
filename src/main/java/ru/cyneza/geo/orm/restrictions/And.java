/*
 * Wraps two criteria so that both must hold in a WHERE condition. Render passes the same resolver
 * to each side and places each result in parentheses, joined by "and".
 */
package ru.cyneza.geo.orm.restrictions;

public class And implements Criterian {
	private Criterian left;
	private Criterian right;

	public And(Criterian left, Criterian right) {
		setLeft(left);
		setRight(right);
	}

	@Override
	public String render(PropertyResolver resolver) {
		// Parentheses keep an inner "or" bound to its own side, e.g. "x or y" gives "(x or y) and
		// (...)". Both sides must be set before rendering.
		return String.format("(%s) and (%s)", left.render(resolver), right
				.render(resolver));
	}

	public void setRight(Criterian right) {
		this.right = right;
	}

	public Criterian getRight() {
		return right;
	}

	public void setLeft(Criterian left) {
		this.left = left;
	}

	public Criterian getLeft() {
		return left;
	}

}
