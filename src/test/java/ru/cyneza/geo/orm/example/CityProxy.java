/*
 * Subclass of City that the ORM hands out for loaded cities. Every property accessor first reports
 * the property name to the interceptor of the attached PersistentContext and then delegates to
 * City. The interceptor can therefore fill a lazy association before a getter returns, and note a
 * change before a setter stores it. The proxy also carries the bookkeeping EntityProxy asks for:
 * an entity state, a per-property info map and the class metadata, which must be set before init()
 * runs.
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

public  class CityProxy extends ru.cyneza.geo.orm.example.City implements EntityProxy{

   protected static final long serialVersionUID = 1L;
	/**
	 * Holds the dirty flag; a freshly loaded city reports not dirty, and OrmJobsTest checks this.
	 */
	private EntityState entityState = new EntityState();
	private PersistentContext persistentContext;
	/**
	 * Keyed by property name, the same strings the accessors pass to the interceptor; the map
	 * stays empty until init() runs.
	 */
	private Map<String, PropertyInfo> propertyInfos = new HashMap<String, PropertyInfo>();
	private ClassMetaData classMetaData;

	@Override
	public void init() {
		// Requires setClassMetaData first, because with no metadata this loop throws
		// NullPointerException. Each call puts a new PropertyInfo for every property, replacing
		// any held before.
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
		// Returns the mapped class rather than the proxy's own class; ExampleMapping registers the
		// metadata under City.
		return ru.cyneza.geo.orm.example.City.class;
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
		// Without a context, on an object never attached, the proxy acts as a plain City.
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("id", this);
		}
		return super.getId();
	}

	public void setId(java.lang.Long value) {
		if (persistentContext != null) {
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

	public java.util.Date getFounded() {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("founded", this);
		}
		return super.getFounded();
	}

	public void setFounded(java.util.Date value) {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptSetter("founded", this);
		}
		super.setFounded(value);
	}

	public ru.cyneza.geo.orm.example.Region getRegion() {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("region", this);
		}
		return super.getRegion();
	}

	public void setRegion(ru.cyneza.geo.orm.example.Region value) {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptSetter("region", this);
		}
		super.setRegion(value);
	}

	public java.util.List<ru.cyneza.geo.orm.example.Tag> getTags() {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptGetter("tags", this);
		}
		return super.getTags();
	}

	public void setTags(java.util.List<ru.cyneza.geo.orm.example.Tag> value) {
		if (persistentContext != null) {
			persistentContext.getInterceptor().interceptSetter("tags", this);
		}
		super.setTags(value);
	}
}
