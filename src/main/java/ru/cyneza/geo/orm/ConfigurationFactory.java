/*
 * Declares ways to build a Configuration, with or without a class collection, plus setters for
 * extra classes and allAssociationLazy.
 */
package ru.cyneza.geo.orm;

import java.util.Collection;

public interface ConfigurationFactory {

	public Configuration createConfiguration();

	public void addExtendedClasses(Collection<Class<?>> classes);

	public Configuration createConfiguration(Collection<Class<?>> classes);

	public void setAllAssociationLazy(boolean allAssociationLazy);

}
