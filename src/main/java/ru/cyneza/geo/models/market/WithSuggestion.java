/*
 * Base for persisted items whose subclasses link a real object of type T and also keep a typed
 * name as an alternative to it. isSame compares two items by the linked object when there is one,
 * and by the name otherwise.
 */
package ru.cyneza.geo.models.market;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

public abstract class WithSuggestion<T> extends EntityBeanSeq
{

	private static final long serialVersionUID = 1L;

	private String name;

	public abstract T getReal();

	public abstract void setReal(T real);

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * If this item has a real object, the result comes from equals on the two real objects.
	 * Otherwise both items must lack a real object and share a non-null name: "Tea" and "Tea"
	 * match, but two null names do not. A null argument throws NullPointerException.
	 */
	public boolean isSame(WithSuggestion<T> object)
	{
		if (getReal() == null)
		{
			if (object.getReal() == null)
			{
				if (getName() == null)
					return false;
				return getName().equals(object.getName());

			}
			else
				return false;
		}
		else
			return getReal().equals(object.getReal());
	}

	@Override
	public String toString()
	{
		// Prints, for example, "Brand(Tea)", showing the real object if there is one and the name
		// otherwise.
		return String.format("%s(%s)", getClass().getSimpleName(), getReal() != null ? getReal() : getName());
	}
}
