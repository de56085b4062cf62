/*
 * Metadata for a many-to-many link through a join table. The join table name is derived lazily
 * from both table names, in an order set by isParent. renderQuery joins the target to the join
 * table and the join table to the source, then filters by the source key. renderClearSQL and
 * renderInsertSQL remove or add the join rows of one source object.
 */
package ru.cyneza.geo.orm.associations;

import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

/**
 * 
 * Meta info about realtion many to many. isParent is marker for class which
 * contain fully information about this relation
 * 
 */
public class ManyToManyMetaData extends AssociationMetaData {
	private static final long serialVersionUID = -6343508786209031682L;
	private static final String DEAFULT_MANY_TO_MANY_TABLE_SPLITTER = "_";
	/**
	 * Cached join table name. It is transient, so it is null after deserialization and
	 * getThrowTableName rebuilds it.
	 */
	private transient String throwTableName;
	private boolean isParent;

	private String fromForeingKeyName;
	private String toForeingKeyName;

	/**
	 * Static helper: a side with no mappedBy property counts as the parent.
	 */
	public static boolean isParent(PropertyMetaData mappedBy) {
		return mappedBy == null;
	}

	/**
	 * Example: target alias "tag", key "id", join table "post_tag", join keys "post_id" and
	 * "tag_id", and source table "post" with key "id" and value 3 give " inner join post_tag b on
	 * tag.id=b.tag_id inner join post c on c.id=b.post_id where c.id=3".
	 */
	public String renderQuery(ClassMetaData toClass, Long primaryKeyValue) {
		String alias = toClass.getAlias();
		return new StringBuilder().append(" inner join ").append(getThrowTableName()).append(" b on ").append(alias)
				.append(".").append(toClass.getPrimaryKeyName()).append("=b.").append(toForeingKeyName)
				.append(" inner join ").append(getFromClass().getTableName()).append(" c on ").append("c.")
				.append(getFromClass().getPrimaryKeyName()).append("=b.").append(fromForeingKeyName).append(" where c.")
				.append(getFromClass().getPrimaryKeyName()).append("=").append(primaryKeyValue).toString();
	}

	public String renderQuery(Long primaryKeyValue) {
		return renderQuery(getToClass(), primaryKeyValue);
	}

	/**
	 * Removes every join row whose source column holds iniciatorPK.
	 */
	public String renderClearSQL(Long iniciatorPK) {
		return "delete from " + getThrowTableName() + " where " + this.fromForeingKeyName + "=" + iniciatorPK;
	}

	/**
	 * The from key always takes the first value and the to key the second, so the argument order
	 * must match.
	 */
	public String renderInsertSQL(Long iniciatorPK, Long nestedPK) {
		return "insert into " + getThrowTableName() + " (" + this.fromForeingKeyName + "," + this.toForeingKeyName
				+ ") values(" + iniciatorPK + "," + nestedPK + ")";
	}

	/**
	 * Example: the parent side with from table "post" and to table "tag" gives "post_tag", and the
	 * non-parent side with from "tag" and to "post" also gives "post_tag". Both classes must be
	 * set before the first call, because the result is then cached.
	 */
	public String getThrowTableName() {
		if (throwTableName == null) {
			if (isParent()) {
				throwTableName = getFromClass().getTableName() + DEAFULT_MANY_TO_MANY_TABLE_SPLITTER
						+ getToClass().getTableName();
			} else {
				throwTableName = getToClass().getTableName() + DEAFULT_MANY_TO_MANY_TABLE_SPLITTER
						+ getFromClass().getTableName();
			}
		}
		return throwTableName;
	}

	public void setFromForeingKeyName(String fromForeingKeyName) {
		this.fromForeingKeyName = fromForeingKeyName;
	}

	public String getFromForeingKeyName() {
		return fromForeingKeyName;
	}

	public void setToForeingKeyName(String toForeingKeyName) {
		this.toForeingKeyName = toForeingKeyName;
	}

	public String getToForeingKeyName() {
		return toForeingKeyName;
	}

	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

}
