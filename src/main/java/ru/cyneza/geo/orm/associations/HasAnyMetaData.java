/*
 * Metadata for one-to-many and one-to-one links, where the foreign key column lives in the target
 * table. It renders the load filter and two cascade statements, delete or set-to-NULL, that match
 * that column against the source key.
 */
package ru.cyneza.geo.orm.associations;

import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public class HasAnyMetaData extends AssociationMetaData {
	private static final long serialVersionUID = 4668494084691018105L;
	private String foreingKeyName;
	private CascadeDeleteOperation cascadeOperation;
	private PropertyMetaData mappedBy;

	/**
	 * The filter carries no alias; for example, key "owner_id" and value 5 give "where
	 * owner_id=5".
	 */
	public String renderQuery(Long primaryKeyValue) {
		return "where " + this.foreingKeyName + "=" + primaryKeyValue;
	}

	public String renderCascadeDeleteSQL(Long id) {
		return "delete from " + getToClass().getTableName() + " where " + this.foreingKeyName + "=" + id;
	}

	/**
	 * Unlinks children instead of deleting them: the same key column is both set to NULL and
	 * matched against the id.
	 */
	public String renderCascadeNullifySQL(Long id) {
		return "update " + getToClass().getTableName() + " set " + this.foreingKeyName + "=NULL where "
				+ this.foreingKeyName + "=" + id;
	}

	public void setForeingKeyName(String foreingKeyName) {
		this.foreingKeyName = foreingKeyName;
	}

	public String getForeingKeyName() {
		return foreingKeyName;
	}

	public void setCascadeOperation(CascadeDeleteOperation cascadeOperation) {
		this.cascadeOperation = cascadeOperation;
	}

	public CascadeDeleteOperation getCascadeOperation() {
		return cascadeOperation;
	}

	public void setMappedBy(PropertyMetaData mappedBy) {
		this.mappedBy = mappedBy;
	}

	public PropertyMetaData getMappedBy() {
		return mappedBy;
	}
}
