/*
 * Holds one association of an entity: its kind plus three typed metadata slots, from which
 * getMetaData picks the one matching the kind. HAS_MANY and HAS_ONE share the single
 * HasAnyMetaData slot. The setters fill the slots independently, so the caller must set the type
 * and the matching slot together.
 */
package ru.cyneza.geo.orm.associations;

import java.io.Serializable;

public class Association implements Serializable {

	private static final long serialVersionUID = 4684375837006394521L;
	private AssociationType type;
	private BelongsToMetaData belongsToMetaData;
	private HasAnyMetaData hasAnyMetaData;
	private ManyToManyMetaData manyToManyMetaData;

	/**
	 * Chooses the slot by type; for example, type HAS_ONE returns hasAnyMetaData. If no branch
	 * matches, the result is null. The type must be set first, because equals is called on it.
	 */
	public AssociationMetaData getMetaData() {
		if (type.equals(AssociationType.BELONGS_TO)) {
			return belongsToMetaData;
		}
		if (type.equals(AssociationType.HAS_MANY)) {
			return hasAnyMetaData;
		}
		if (type.equals(AssociationType.HAS_ONE)) {
			return hasAnyMetaData;
		}
		if (type.equals(AssociationType.MANY_TO_MANY)) {
			return manyToManyMetaData;
		}
		return null;
	}

	public BelongsToMetaData getBelongsToMetaData() {
		return belongsToMetaData;
	}

	public void setBelongsToMetaData(BelongsToMetaData belongsToMetaData) {
		this.belongsToMetaData = belongsToMetaData;
	}

	public HasAnyMetaData getHasAnyMetaData() {
		return hasAnyMetaData;
	}

	public void setHasAnyMetaData(HasAnyMetaData hasAnyMetaData) {
		this.hasAnyMetaData = hasAnyMetaData;
	}

	public ManyToManyMetaData getManyToManyMetaData() {
		return manyToManyMetaData;
	}

	public void setManyToManyMetaData(ManyToManyMetaData manyToManyMetaData) {
		this.manyToManyMetaData = manyToManyMetaData;
	}

	public void setType(AssociationType type) {
		this.type = type;
	}

	public AssociationType getType() {
		return type;
	}

}
