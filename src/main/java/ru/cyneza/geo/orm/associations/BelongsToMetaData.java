/*
 * Metadata for a many-to-one link: it renders the where clause that loads the single target row by
 * the foreign key value taken from the source object.
 */
package ru.cyneza.geo.orm.associations;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

public class BelongsToMetaData extends AssociationMetaData {
	private static final long serialVersionUID = 6034956138052778943L;
	private String foreingKeyName;
	private boolean onCascadeSave;
	
	/**
	 * Filters on the target's aliased primary key; for example, alias "city", key "id" and value 7
	 * give " where city.id = 7". A null value is rejected before any text is built.
	 */
	public String renderQuery(Long foreingKeyValue,ClassMetaData toClass) {
		if (foreingKeyValue==null) {
			throw new IllegalArgumentException("foreingKeyValue can`t be null");
		}
		return " where " + toClass.getAlias() + "." + toClass.getPrimaryKeyName() + " = " + foreingKeyValue;
	}
	
	public String renderQuery(Long foreingKeyValue) {
		return renderQuery(foreingKeyValue,getToClass());
	}

	public void setForeingKeyName(String foreingKeyName) {
		this.foreingKeyName = foreingKeyName;
	}

	public String getForeingKeyName() {
		return foreingKeyName;
	}

	public void setOnCascadeSave(boolean onCascadeSave) {
		this.onCascadeSave = onCascadeSave;
	}

	public boolean isOnCascadeSave() {
		return onCascadeSave;
	}

}
