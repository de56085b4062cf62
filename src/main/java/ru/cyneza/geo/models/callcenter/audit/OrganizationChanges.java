/*
 * Stores one recorded change to an organization as a row tied to an OrganizationAudit entry. Each
 * row holds which kind of change it was and the previous value as unbounded text. The nested
 * FieldName enum lists the kinds of change and turns each one into a Russian label for display.
 */
package ru.cyneza.geo.models.callcenter.audit;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;

@Entity
public class OrganizationChanges extends EntityBeanSeq
{

	private static final long serialVersionUID = 1L;

	/**
	 * Each change must belong to one audit entry. The entry is loaded lazily, only when getAudit
	 * is first used on a managed instance.
	 */
	@NotNull
	@ManyToOne(fetch = FetchType.LAZY)
	private OrganizationAudit audit;

	/**
	 * The value is stored by constant name, so renaming a constant leaves existing rows
	 * unreadable. Reordering the constants does not affect stored rows.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull
	private FieldName fieldName;

	/**
	 * The value is mapped as text with no length limit, so large values such as a whole contact
	 * list fit. It may be null, for example for creation events.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String oldValue;

	public static enum FieldName
	{
		NAME, COMMENT, BUILDING, OFFICE, KEYWORDS, TAGS, CONTACTS, WORKTIME, CARDS, ARCHIVE, AUTOARCHIVE, NEWORGANIZATION, NEWBRANCH,
		CHANGE_ROOT_ORGANIZATION, CHANGE_RSBRANCHES, CHANGE_LOCATION;

		/**
		 * Maps each of the 16 constants to its own Russian label. A null argument throws
		 * NullPointerException at the switch, because Java cannot switch on null.
		 */
		public static String toStringFieldName(FieldName value)
		{
			switch (value)
			{
			case NAME:
				return "Изменено название организации";
			case COMMENT:
				return "Изменен комментарий к организации";
			case BUILDING:
				return "Изменен адрес";
			case OFFICE:
				return "Изменен офис";
			case ARCHIVE:
				return "Изменен статус архив";
			case AUTOARCHIVE:
				return "Помещено в архив автоматически";
			case KEYWORDS:
				return "Изменены ключевые слова";
			case TAGS:
				return "Изменены рубрики";
			case CONTACTS:
				return "Изменены контактные данные";
			case WORKTIME:
				return "Изменено рабочее время";
			case CARDS:
				return "Изменено карт оплаты";
			case NEWORGANIZATION:
				return "Создана организация";
			case CHANGE_ROOT_ORGANIZATION:
				return "Изменена главная организация";
			case NEWBRANCH:
				return "Добавлен филиал";
			case CHANGE_RSBRANCHES:
				return "Изменены города присутствия";
			case CHANGE_LOCATION:
				return "Изменены координаты организации";

			}
			// Every current constant has a case above, so this line is reached only by a constant
			// added later without a matching label.
			return "";
		}
	}

	public OrganizationChanges()
	{
	}

	public void setAudit(OrganizationAudit audit)
	{
		this.audit = audit;
	}

	public OrganizationAudit getAudit()
	{
		return audit;
	}

	public void setFieldName(FieldName fieldName)
	{
		this.fieldName = fieldName;
	}

	public FieldName getFieldName()
	{
		return fieldName;
	}

	public void setOldValue(String oldValue)
	{
		this.oldValue = oldValue;
	}

	public String getOldValue()
	{
		return oldValue;
	}

}
