/*
 * Describes one mapped Java field: its column, flags for insert, update and select, and optional
 * links to an association or an embedded class. It points back to its owning ClassMetaData, which
 * toString uses and which is searched when an order-by property name is resolved to a column. That
 * column is resolved on first read and cached, so the owner and any association metadata must be
 * complete by then.
 */
package ru.cyneza.geo.orm.metadata;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

import ru.cyneza.geo.orm.associations.Association;
import ru.cyneza.geo.orm.associations.AssociationType;

public class PropertyMetaData implements Serializable {
	private static final long serialVersionUID = -5375076954720408792L;
	private ClassMetaData classMetaData;
	private String name;
	private String columnName;
	private boolean isAssociation;
	private boolean isLazy;
	private boolean isPrimaryKey;
	private boolean isEmbedded;
	/**
	 * These flags default to true; clearing isIncludeToSelect drops the column from
	 * ClassMetaData's select list.
	 */
	private boolean isInsertable = true;
	private boolean isUpdatable = true;
	private boolean isIncludeToSelect = true;
	// holder for top level so-called embedded property in embedded class :-)
	private PropertyMetaData rootEmbedded;
	private ClassMetaData embeddedClass;
	private Association association;
	/**
	 * A reflection Field is not serializable, so it is transient and null after deserialization;
	 * findColumnByPropertyName reads its name, so it must be set again before an order-by column
	 * is resolved.
	 */
	private transient Field field;
	private Class<?> type;
	/**
	 * Java property name for order by clause. This property can be property of
	 * this class or property from class fetched from this property.
	 */
	private String orderByClause;
	/**
	 * Cached column for orderByClause; transient, so it is recomputed after deserialization.
	 */
	private transient String orderByColumnName;

	/**
	 * True only for HAS_MANY and MANY_TO_MANY. The Association object must be set whenever the
	 * flag is true.
	 */
	public boolean isCollection() {
		return isAssociation() && (getAssociation().getType().equals(AssociationType.HAS_MANY) || getAssociation()
				.getType().equals(AssociationType.MANY_TO_MANY));
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets only the flag; the Association object is set through the other overload, and
	 * isCollection needs both.
	 */
	public void setAssociation(boolean isAssociation) {
		this.isAssociation = isAssociation;
	}

	public boolean isAssociation() {
		return isAssociation;
	}

	public void setLazy(boolean isLazy) {
		this.isLazy = isLazy;
	}

	public boolean isLazy() {
		return isLazy;
	}

	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	public void setClassMetaData(ClassMetaData classMetaData) {
		this.classMetaData = classMetaData;
	}

	public ClassMetaData getClassMetaData() {
		return classMetaData;
	}

	public void setAssociation(Association association) {
		this.association = association;
	}

	public Association getAssociation() {
		return association;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public Class<?> getType() {
		return type;
	}

	public void setEmbedded(boolean isEmbedded) {
		this.isEmbedded = isEmbedded;
	}

	public boolean isEmbedded() {
		return isEmbedded;
	}

	public void setEmbeddedClass(ClassMetaData embeddedClass) {
		this.embeddedClass = embeddedClass;
	}

	public ClassMetaData getEmbeddedClass() {
		return embeddedClass;
	}

	public void setRootEmbedded(PropertyMetaData rootEmbedded) {
		this.rootEmbedded = rootEmbedded;
	}

	public PropertyMetaData getRootEmbedded() {
		return rootEmbedded;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	public void setInsertable(boolean isInsertable) {
		this.isInsertable = isInsertable;
	}

	public boolean isInsertable() {
		return isInsertable;
	}

	public void setUpdatable(boolean isUpdatable) {
		this.isUpdatable = isUpdatable;
	}

	public boolean isUpdatable() {
		return isUpdatable;
	}

	public void setIncludeToSelect(boolean isIncludeToSelect) {
		this.isIncludeToSelect = isIncludeToSelect;
	}

	public boolean isIncludeToSelect() {
		return isIncludeToSelect;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public String toString() {
		// Yields, for example, "Street#name"; classMetaData and its class must be set.
		return getClassMetaData().getClazz().getSimpleName() + "#" + getName();
	}

	public void setOrderByClause(String clause) {
		this.orderByClause = clause;
	}

	/**
	 * Returns the resolved column name, not the stored property name: a clause "title" yields the
	 * column mapped by the field named title, computed on first call and cached.
	 */
	public String getOrderByClause() {
		if (orderByClause == null) {
			return null;
		} else {
			if (orderByClause != null && orderByColumnName == null) {
				orderByColumnName = prepareOrderByColumnName();
			}
			return orderByColumnName;
		}
	}

	/**
	 * Matches the reflected field name rather than getName, and the first match wins; null means
	 * nothing was found.
	 */
	protected String findColumnByPropertyName(List<PropertyMetaData> metaData, String propertyName) {
		for (PropertyMetaData pmd : metaData) {
			if (propertyName.equals(pmd.getField().getName())) {
				return pmd.getColumnName();
			}
		}
		return null;
	}

	/**
	 * Searches the owner's flattened properties first, then the other side of the association: for
	 * has-many or has-one the class that owns the mappedBy property, for many-to-many the from
	 * class. If both searches fail, it throws IllegalArgumentException.
	 */
	private String prepareOrderByColumnName() {
		List<PropertyMetaData> ids = getClassMetaData().getAllWithEmbeddedProperties();
		String columnName = findColumnByPropertyName(ids, orderByClause);
		if (columnName == null && association != null) {
			// HasAny metadata is tried before many-to-many, and only one of them is searched.
			if (association.getHasAnyMetaData() != null) {
				columnName = findColumnByPropertyName(association.getHasAnyMetaData().getMappedBy().getClassMetaData()
						.getAllWithEmbeddedProperties(), orderByClause);
			} else if (association.getManyToManyMetaData() != null) {
				columnName = findColumnByPropertyName(association.getManyToManyMetaData().getFromClass()
						.getAllWithEmbeddedProperties(), orderByClause);
			} else if (association.getHasAnyMetaData() != null) {
				columnName = findColumnByPropertyName(association.getHasAnyMetaData().getFromClass()
						.getAllWithEmbeddedProperties(), orderByClause);
			}
		}
		if (columnName == null) {
			throw new IllegalArgumentException("Can`t find column name for property " + orderByClause);
		}
		return columnName;
	}
}
