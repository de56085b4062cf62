/*
 * Persisted text blocks for an abstract organization in table organization_short_info. It holds
 * three free-text fields and a one-to-one link loaded together with the row.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "organization_short_info")
public class OrganizationShortInfo extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String about;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String products;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String reasons;
	
	/**
	 * Eager: loading a short info also loads its AbstractOrganization through
	 * abstractorganization_id.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "abstractorganization_id")
	private AbstractOrganization abstractOrganization;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getReasons() {
		return reasons;
	}

	public void setReasons(String reasons) {
		this.reasons = reasons;
	}

	public AbstractOrganization getAbstractOrganization() {
		return abstractOrganization;
	}

	public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
		this.abstractOrganization = abstractOrganization;
	}
}
