/*
 * A subclass of Tag that implements EntityProxy, so the persistence layer hears of every read and
 * write of id and name. It keeps an EntityState, the PersistentContext, the ClassMetaData and a
 * PropertyInfo for each property name. init builds that map from the metadata's properties,
 * embedded ones included, so setClassMetaData must come first. Each accessor tells the context's
 * interceptor the property name and the proxy before it calls the Tag method. Without a context
 * the interceptor is skipped.
 */
package ru.cyneza.geo.orm.example;

import java.util.Map;
import java.util.HashMap;

import ru.cyneza.geo.orm.EntityProxy;
import ru.cyneza.geo.orm.EntityState;
import ru.cyneza.geo.orm.PersistentContext;
import ru.cyneza.geo.orm.PropertyInfo;
import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public  class TagProxy extends ru.cyneza.geo.orm.example.Tag implements EntityProxy{

   protected static final long serialVersionUID = 1L;
	private EntityState entityState = new EntityState();
	private PersistentContext persistentContext;
	/**
	 * One PropertyInfo per property name. A repeated init overwrites the entries with new ones,
	 * because HashMap.put replaces by key.
	 */
	private Map<String, PropertyInfo> propertyInfos = new HashMap<String, PropertyInfo>();
	private ClassMetaData classMetaData;

	@Override
	public void init() {
		// Fails with NullPointerException if no ClassMetaData has been set yet.
		for (PropertyMetaData pmd : classMetaData.getAllWithEmbeddedProperties()) {
			PropertyInfo value = new PropertyInfo();
			propertyInfos.put(pmd.getName(), value);
		}	}
	@Override
	public EntityState getEntityState() {
		return entityState;
	}
	@Override
	public PersistentContext getPersistentContext() {
		return persistentContext;
	}
	@Override
	public Map<String, PropertyInfo> getPropertyInfos() {
		return propertyInfos;
	}
	@Override
	public Class<?> getRealObjectClass() {
		// Gives Tag, the class the proxy stands for, because getClass() would report TagProxy.
		return ru.cyneza.geo.orm.example.Tag.class;
	}
	@Override
	public void setPersistentContext(PersistentContext persistentContext) {
		this.persistentContext = persistentContext;
	}
	@Override
	public void setClassMetaData(ClassMetaData classMetaData) {
		this.classMetaData = classMetaData;
	}
	@Override
	public ClassMetaData getClassMetaData() {
		return classMetaData;
	}


	public java.lang.Long getId() {
		// Called before super.getId(), so the interceptor runs before the value is returned. It is
		// skipped while no context is attached.
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("id", this);
		}
		return super.getId();
	}

	public void setId(java.lang.Long value) {
		if (persistentContext != null) {
			// Reported before the new value is stored.
			persistentContext.getInterceptor().interceptSetter("id", this);
		}
		super.setId(value);
	}

	public java.lang.String getName() {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("name", this);
		}
		return super.getName();
	}

	public void setName(java.lang.String value) {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptSetter("name", this);
		}
		super.setName(value);
	}
}
