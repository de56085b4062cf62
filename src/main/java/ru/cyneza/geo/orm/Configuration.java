/*
 * Holds mapping metadata in two lookup tables, one keyed by persistent class and one by
 * discriminator value. The set and collection returned are live views of the class table, so later
 * additions show up in them.
 */
package ru.cyneza.geo.orm;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

public class Configuration implements Serializable {

	private static final long serialVersionUID = 5780912735445523339L;

	private final Map<Class<?>, ClassMetaData> persistentClasses = new HashMap<Class<?>, ClassMetaData>();
	private final Map<Object, ClassMetaData> descriminatorMap = new HashMap<Object, ClassMetaData>();

	public ClassMetaData getMetaDataForClass(Class<?> clazz) {
		return getPersistentClasses().get(clazz);
	}

	public Set<Class<?>> classSet() {
		return persistentClasses.keySet();
	}

	public void addMetaData(Class<?> classToProceed, ClassMetaData cmd) {
		// Adding a class twice silently replaces its metadata, unlike discriminators.
		persistentClasses.put(classToProceed, cmd);
	}

	public Collection<ClassMetaData> classesMetaData() {
		return persistentClasses.values();
	}

	private Map<Class<?>, ClassMetaData> getPersistentClasses() {
		return persistentClasses;
	}

	public ClassMetaData getMetaDataForClassByDescriminator(Object id) {
		return descriminatorMap.get(id);	
	}

	public ClassMetaData addClassWithDescriminator(
			Object descriminator, ClassMetaData classMetaData) {
		// Duplicates are rejected, even with identical metadata, so the put below always returns
		// null.
		if (descriminatorMap.containsKey(descriminator)) {
			throw new IllegalArgumentException("Descriminator ["
					+ descriminator + "] alredy in use");			
		}
		return descriminatorMap.put(descriminator, classMetaData);
	}
}
