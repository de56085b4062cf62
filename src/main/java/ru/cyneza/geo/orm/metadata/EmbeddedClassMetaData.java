/*
 * Metadata for a class stored inside its owner's table. Its table, primary key, inheritance
 * settings, root class, subclasses and union select all come from parentClass, so parentClass must
 * be set before any of them is read. Its properties, alias and select columns stay its own.
 */
package ru.cyneza.geo.orm.metadata;

import ru.cyneza.geo.orm.InheritedStrategy;
import ru.cyneza.geo.orm.InheritedStrategyMetaData;

public class EmbeddedClassMetaData extends ClassMetaData {

	private ClassMetaData parentClass;

	/**
	 * Looks names up the same way as the base class; the map is built from this class's own
	 * properties and its own rootClass field, not the parent's root class.
	 */
	@Override
	public PropertyMetaData getProperty(String name) {
		return getPropertiesNameHash().get(name);
	}

	@Override
	public String getTableName() {
		return getParentClass().getTableName();
	}

	@Override
	public String getPrimaryKeyName() {
		return getParentClass().getPrimaryKeyName();
	}

	@Override
	public InheritedStrategy getInheritedStrategy() {
		return getParentClass().getInheritedStrategy();
	}

	@Override
	public InheritedStrategyMetaData getInheritedStrategyMetaData() {
		return getParentClass().getInheritedStrategyMetaData();
	}

	@Override
	public ClassMetaData getRootClass() {
		return getParentClass().getRootClass();
	}

	@Override
	public ClassMetaData[] getInheritedClasses() {
		return getParentClass().getInheritedClasses();
	}

	@Override
	public String getSubselectForPerTable() {
		return getParentClass().getSubselectForPerTable();
	}

	public void setParentClass(ClassMetaData parentClass) {
		this.parentClass = parentClass;
	}

	public ClassMetaData getParentClass() {
		return parentClass;
	}

}
