/*
 * Common base for association metadata: it keeps the entity metadata of the source side
 * (fromClass) and the target side (toClass), which the subclasses read when they render SQL.
 */
package ru.cyneza.geo.orm.associations;

import java.io.Serializable;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

/**
 * This class is base for all association metadata holders
 * 
 */
public class AssociationMetaData implements Serializable {
	private static final long serialVersionUID = 1803533137273583794L;
	private ClassMetaData fromClass;
	private ClassMetaData toClass;

	public void setFromClass(ClassMetaData fromClass) {
		this.fromClass = fromClass;
	}

	public ClassMetaData getFromClass() {
		return this.fromClass;
	}

	public void setToClass(ClassMetaData toClass) {
		this.toClass = toClass;
	}

	public ClassMetaData getToClass() {
		return toClass;
	}

}
