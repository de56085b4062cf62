/*
 * Abstract JPA entity for one contact value, such as a phone number or an address. All subtypes
 * share one table, and each subtype supplies getType. A contact holds its raw value and a comment,
 * plus lazy links to an organization, a town and a mask, and an order rate. getFullValue builds a
 * display string once and keeps it in memory. getAllContacts lists the concrete subtypes, and
 * equals compares contacts by class and field values.
 */
package ru.cyneza.geo.models.contact;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.utils.Contactable;
import ru.cyneza.utils.ObjectComparator;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class Contact extends EntityBeanSeq implements Contactable {

	@Column(name = "db_value")
	protected String value;
	@Column(name = "db_comment")
	protected String comment;
	@ManyToOne(fetch = FetchType.LAZY)
	protected Organization organization;
	/**
	 * Not persisted; it only holds the string built by getFullValue.
	 */
	@Transient
	protected String fullValue;

	/**
	 * A non-null column, so every row carries an order value.
	 */
	@Column(name = "orderrate", nullable = false)
	private int orderRate;

	@ManyToOne(fetch = FetchType.LAZY)
	private Town town;

	@ManyToOne(fetch = FetchType.LAZY)
	private ContactMask mask;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	@Transient
	public abstract String getType();

	@Override
	public String getComment() {
		return comment;
	}

	public int getOrderRate() {
		return orderRate;
	}

	public void setOrderRate(int orderRate) {
		this.orderRate = orderRate;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public Organization getOrganization() {
		return organization;
	}

	@Override
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * The string is built on the first call and cached. Later calls to setValue or setComment do
	 * not change it. Example: value "123" and comment "work" give "123(work)". An empty or null
	 * comment adds nothing.
	 */
	public String getFullValue() {
		if (fullValue == null) {
			fullValue = getValue();
			if (!StringUtils.isEmpty(getComment())) {
				fullValue += String.format("(%s)", getComment());
			}
		}
		return fullValue;
	}

	public String getHtmlFormat() {
		return getFullValue();
	}

	/**
	 * Builds a new list on every call, with the subtypes in this fixed order, so callers may
	 * change the list they get.
	 */
	public static List<Class<? extends Contact>> getAllContacts() {
		List<Class<? extends Contact>> result = new ArrayList<Class<? extends Contact>>();
		result.add(PSTNPhoneContact.class);
		result.add(FaxContact.class);
		result.add(WebPageContact.class);
		result.add(EmailContact.class);
		result.add(ICQContact.class);
		result.add(MobilePhoneContact.class);
		result.add(SkypeContact.class);
		result.add(JabberContact.class);
		result.add(SipPhoneContact.class);
		return result;
	}

	public boolean isValid() {
		return true;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this.getClass().getName() != anObject.getClass().getName()) {
			return false;
		}


		Contact c = (Contact) anObject;

		// Two contacts are equal when value, town, comment and order rate all match. Organization
		// and mask play no part.
		return ObjectComparator.equals(this.getValue(), c.getValue())
				&& ObjectComparator.equals(this.getTown(), c.getTown())
				&& ObjectComparator.equals(this.getComment(), c.getComment())
				&& this.getOrderRate() == c.getOrderRate();
	}

	public Town getTown() {
		return town;
	}

	public void setTown(Town town) {
		this.town = town;
	}

	public ContactMask getMask() {
		return mask;
	}

	public void setMask(ContactMask mask) {
		this.mask = mask;
	}
}
