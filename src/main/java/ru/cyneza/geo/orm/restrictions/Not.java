/*
 * Negates one criterion. Render wraps the rendered inner condition as "not (...)".
 */
package ru.cyneza.geo.orm.restrictions;

public class Not implements Criterian {
	private Criterian criterian;

	public Not(Criterian criterian) {
		setCriterin(criterian);
	}

	@Override
	public String render(PropertyResolver resolver) {
		// The inner criterion gets the same resolver.
		return String.format("not (%s)", criterian.render(resolver));
	}

	public void setCriterin(Criterian criterin) {
		this.criterian = criterin;
	}

	public Criterian getCriterin() {
		return criterian;
	}

}
