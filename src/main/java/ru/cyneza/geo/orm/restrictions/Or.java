/*
 * Lets either of two criteria satisfy a WHERE condition. Render passes the same resolver to each
 * side and places each result in parentheses, joined by "or".
 */
package ru.cyneza.geo.orm.restrictions;

public class Or implements Criterian {
	private Criterian left;
	private Criterian right;

	public Or(Criterian left, Criterian right) {
		setLeft(left);
		setRight(right);
	}

	@Override
	public String render(PropertyResolver resolver) {
		// Parentheses stop a nested "and" from regrouping, e.g. "x and y" gives "(x and y) or
		// (...)".
		return String.format("(%s) or (%s)", left.render(resolver), right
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
