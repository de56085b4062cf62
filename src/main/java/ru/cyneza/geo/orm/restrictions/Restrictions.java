/*
 * Static factories for building criterion trees. The "or", "and" and "not" methods nest existing
 * criteria, while the others take property names.
 */
package ru.cyneza.geo.orm.restrictions;

public class Restrictions {

	/**
	 * Every call returns a new node, so results can be combined freely.
	 */
	public static Criterian or(Criterian left, Criterian right) {
		return new Or(left, right);
	}

	
	public static Criterian and(Criterian left, Criterian right) {
		return new And(left, right);
	}

	
	public static Criterian not(Criterian criterian) {
		return new Not(criterian);
	}

	
	public static Criterian eq(String property) {
		return new Eq(property);
	}

	
	public static Criterian eqP(String left, String right) {
		return new Eqp(left, right);
	}

	
	public static Criterian match(String property) {
		return new Match(property);
	}

}
