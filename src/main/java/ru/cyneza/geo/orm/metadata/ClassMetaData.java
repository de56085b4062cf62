/*
 * Describes how one entity class maps to a table and builds the SQL fragments used to read it: the
 * select column list, the discriminator filter and, for per-table inheritance, a union of subclass
 * tables. Property lists combine the class's own properties with those of rootClass, and embedded
 * classes are flattened in place. Most derived values are computed on first call and cached in
 * fields. The table name, properties, strategy and class hierarchy must therefore be set before
 * any of those getters runs, and later changes are not reflected.
 */
package ru.cyneza.geo.orm.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.orm.InheritedStrategy;
import ru.cyneza.geo.orm.InheritedStrategyMetaData;

/**
 * 
 * ORM matadata representation of entity Bean
 * 
 */
public class ClassMetaData implements Serializable {
	private static final long serialVersionUID = 2398748563308345416L;
	private String tableName;
	private String primaryKeyName;
	private Class<?> clazz;
	private ClassMetaData rootClass;
	/**
	 * Properties declared on this class only; getAllProperties adds those of rootClass.
	 */
	private List<PropertyMetaData> properties = new ArrayList<PropertyMetaData>();
	private List<PropertyMetaData> allProperties;
	private List<PropertyMetaData> allWithEmbeddedProperties;
	/**
	 * Map for retrive metadata by java property name
	 */
	private Map<String, PropertyMetaData> propertiesNameHash;
	private InheritedStrategy inheritedStrategy;
	private InheritedStrategyMetaData inheritedStrategyMetaData;
	// variable for cache results
	private String fromString;
	/**
	 * Direct subclasses. They are walked recursively to collect discriminators, inherited columns
	 * and union selects.
	 */
	private ClassMetaData[] inheritedClasses;
	private String subselectForPerTable;
	private String alias;
	private List<PropertyMetaData> allInheritedProperties;
	/**
	 * Cached flattened discriminator values. Like descreminatorWhereString, this is transient and
	 * is rebuilt after deserialization.
	 */
	private transient List<Object> descriminators;
	/**
	 * Unboxed in generateSelectString for SINGLE_TABLE classes, so it must be set for them.
	 */
	private Boolean useDescriminatorsInSql;
	private transient String descreminatorWhereString;

	public Boolean isUseDescriminatorsInSql() {
		return useDescriminatorsInSql;
	}

	public void setUseDescriminatorsInSql(Boolean useDescriminatorsInSql) {
		this.useDescriminatorsInSql = useDescriminatorsInSql;
	}

	/**
	 * Builds one placeholder per flattened discriminator; for example, alias "animal", column
	 * "kind" and three values give "animal.kind in ( ?, ?, ? )". With no values, as for a
	 * non-SINGLE_TABLE class, the cached result is an empty string.
	 */
	public String getDescriminatorWhereString() {
		if (descreminatorWhereString == null) {
			StringBuilder descrimintorBindings = new StringBuilder();
			List<Object> flatDescriminators = getDescriminators();
			if (flatDescriminators.size() > 0) {
				descrimintorBindings.append(getAlias()).append(".")
						.append(getInheritedStrategyMetaData().getDiscriminatorColumn()).append(" in ( ?");
				for (int i = 1; i < flatDescriminators.size(); i++) {
					descrimintorBindings.append(", ?");
				}
				descrimintorBindings.append(" )");
			}
			descreminatorWhereString = descrimintorBindings.toString();
		}
		return descreminatorWhereString;
	}

	public List<Object> getDescriminators() {
		if (descriminators == null) {
			descriminators = flatDescriminator(this);
		}
		return descriminators;
	}

	/**
	 * Works depth-first: this class's value comes first, then each subclass subtree in array
	 * order. A class that is not SINGLE_TABLE contributes nothing and stops the descent below it.
	 */
	private List<Object> flatDescriminator(ClassMetaData classMetaData) {
		ArrayList<Object> desc = new ArrayList<Object>();
		if (!classMetaData.getInheritedStrategy().equals(InheritedStrategy.SINGLE_TABLE)) {
			return desc;
		}
		desc.add(classMetaData.getInheritedStrategyMetaData().getDiscriminatorValue());
		for (int i = 0; i < classMetaData.getInheritedClasses().length; i++) {
			desc.addAll(flatDescriminator(classMetaData.getInheritedClasses()[i]));
		}
		return desc;
	}

	/**
	 * Returns the aliased column list that goes between select and from, not a from clause, and
	 * caches it on first call.
	 */
	public String getFromString() {
		if (fromString == null) {
			fromString = generateSelectString(getAlias());
		}
		return fromString;
	}

	/**
	 * For SINGLE_TABLE with discriminators on, the discriminator column comes first and each
	 * subclass column is added once, since one table holds them all. Embedded holders and
	 * properties excluded from select are skipped. For example, alias "a", discriminator "kind"
	 * and columns id and name give "a.kind,a.id,a.name".
	 */
	private String generateSelectString(String alias) {
		StringBuffer select = new StringBuffer();
		boolean first = true;
		// Copies the list so that adding inherited properties does not change the cached
		// allWithEmbeddedProperties.
		List<PropertyMetaData> allPropertires = new ArrayList<PropertyMetaData>(getAllWithEmbeddedProperties());
		if (inheritedStrategy.equals(InheritedStrategy.SINGLE_TABLE) && isUseDescriminatorsInSql()) {
			select.append((alias == null) ? "" : alias + ".");
			select.append(inheritedStrategyMetaData.getDiscriminatorColumn());
			first = false;
			// need check for contained
			for (PropertyMetaData ihProperty : getAllInheritedProperites()) {
				if (!alredyContainProperty(allPropertires, ihProperty)) {
					allPropertires.add(ihProperty);
				}
			}
		}
		for (PropertyMetaData propertyMetaData : allPropertires) {
			if (propertyMetaData.isIncludeToSelect() && !propertyMetaData.isEmbedded()) {
				if (!first) {
					select.append(",");
				}
				select.append((alias == null) ? "" : alias + ".");
				select.append(propertyMetaData.getColumnName());
				first = false;
			}
		}
		return select.toString();
	}

	/**
	 * Compares by column name, and two properties with null columns count as the same.
	 */
	protected boolean alredyContainProperty(List<PropertyMetaData> allPropertires, PropertyMetaData pmd) {
		for (PropertyMetaData candidate : allPropertires) {
			if (candidate.getColumnName() == null) {
				if (pmd.getColumnName() == null) {
					return true;
				}
			} else if (candidate.getColumnName().equals(pmd.getColumnName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Defaults to the lowercased simple class name; for example, class Street gives "street".
	 */
	public String getAlias() {
		if (alias == null) {
			alias = getClazz().getSimpleName().toLowerCase();
		}
		return alias;
	}

	public PropertyMetaData getProperty(String name) {
		return getPropertiesNameHash().get(name);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setProperties(List<PropertyMetaData> properties) {
		this.properties = properties;
	}

	public List<PropertyMetaData> getProperties() {
		return properties;
	}

	/**
	 * Own properties come first, then the root class's full list, which recurses up the chain.
	 */
	public List<PropertyMetaData> getAllProperties() {
		if (allProperties == null) {
			allProperties = new ArrayList<PropertyMetaData>(properties);
			if (rootClass != null) {
				allProperties.addAll(rootClass.getAllProperties());
			}
		}
		return allProperties;
	}

	/**
	 * Each embedded holder is replaced by the leaf properties of its embedded class, nested
	 * embeddings included, and the holder itself is dropped.
	 */
	public List<PropertyMetaData> getAllWithEmbeddedProperties() {
		if (allWithEmbeddedProperties == null) {
			// Must be assigned before the walk below, which appends to this field.
			allWithEmbeddedProperties = new ArrayList<PropertyMetaData>(getAllProperties().size());
			retriveAllWithEmbeddedProperties(getAllProperties());
		}
		return allWithEmbeddedProperties;
	}

	/**
	 * Only for SINGLE_TABLE: collects the flattened properties of each subclass and, recursively,
	 * of its subclasses. Duplicates across subclasses stay in this list and are filtered out in
	 * generateSelectString.
	 */
	public List<PropertyMetaData> getAllInheritedProperites() {
		if (allInheritedProperties == null) {
			allInheritedProperties = new ArrayList<PropertyMetaData>();
			if (inheritedStrategy.equals(InheritedStrategy.SINGLE_TABLE)) {
				for (ClassMetaData ihClass : getInheritedClasses()) {
					allInheritedProperties.addAll(ihClass.getAllWithEmbeddedProperties());
					allInheritedProperties.addAll(ihClass.getAllInheritedProperites());
				}
			}
		}
		return allInheritedProperties;
	}

	/**
	 * Appends to allWithEmbeddedProperties, so that list must already exist, and each further call
	 * appends the same properties again.
	 */
	public void retriveAllWithEmbeddedProperties(List<PropertyMetaData> properties) {
		for (PropertyMetaData pmd : properties) {
			if (pmd.isEmbedded()) {
				retriveAllWithEmbeddedProperties(pmd.getEmbeddedClass().getAllProperties());
			} else {
				allWithEmbeddedProperties.add(pmd);
			}
		}
	}

	public void setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
	}

	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	public void setInheritedStrategy(InheritedStrategy inheritedStrategy) {
		this.inheritedStrategy = inheritedStrategy;
	}

	public InheritedStrategy getInheritedStrategy() {
		return inheritedStrategy;
	}

	public void setInheritedStrategyMetaData(InheritedStrategyMetaData inheritedStrategyMetaData) {
		this.inheritedStrategyMetaData = inheritedStrategyMetaData;
	}

	public InheritedStrategyMetaData getInheritedStrategyMetaData() {
		return inheritedStrategyMetaData;
	}

	public void setRootClass(ClassMetaData rootClass) {
		this.rootClass = rootClass;
	}

	public ClassMetaData getRootClass() {
		return rootClass;
	}

	public void setInheritedClasses(ClassMetaData[] inheritedClasses) {
		this.inheritedClasses = inheritedClasses;
	}

	public ClassMetaData[] getInheritedClasses() {
		return inheritedClasses;
	}

	/**
	 * Unions one select per table in the hierarchy, with subclasses depth-first and this class
	 * last. Each part reuses this class's column list and alias; for example, "select animal.id
	 * from dog animal union select animal.id from animal animal".
	 */
	public String getSubselectForPerTable() {
		if (subselectForPerTable == null) {
			List<String> result = new ArrayList<String>();
			generateSubselect(this, result);
			result.add(unionElement(this));
			subselectForPerTable = StringUtils.join(result, " union ");
		}
		return subselectForPerTable;
	}

	/**
	 * A null subclass array ends the walk, and the length check skips recursing into an empty one.
	 */
	private void generateSubselect(ClassMetaData forClass, List<String> result) {
		if (forClass.getInheritedClasses() == null) {
			return;
		}
		for (ClassMetaData inherited : forClass.getInheritedClasses()) {
			result.add(unionElement(inherited));
			if (inherited.getInheritedClasses() != null && inherited.getInheritedClasses().length != 0) {
				generateSubselect(inherited, result);
			}
		}
	}

	private String unionElement(ClassMetaData classMetaData) {
		return "select " + getFromString() + " from " + classMetaData.getTableName() + " " + getAlias();
	}

	public void setPropertiesNameHash(Map<String, PropertyMetaData> propertiesNameHash) {
		this.propertiesNameHash = propertiesNameHash;
	}

	/**
	 * Keyed by Java property name over getAllProperties, so embedded leaf properties are not in
	 * it. When two names collide, the later put wins, and that is the root class's property, since
	 * root properties come after own ones.
	 */
	public Map<String, PropertyMetaData> getPropertiesNameHash() {
		if (propertiesNameHash == null) {
			propertiesNameHash = new HashMap<String, PropertyMetaData>();
			for (PropertyMetaData prop : getAllProperties()) {
				propertiesNameHash.put(prop.getName(), prop);
			}
		}
		return propertiesNameHash;
	}

}
