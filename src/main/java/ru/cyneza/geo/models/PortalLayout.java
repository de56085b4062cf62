/*
 * Persistent piece of layout content placed at a required position, optionally tied to a branch,
 * page and language. The content is a long text column, and extend and inherited are stored as
 * given without being interpreted here.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

@Entity
public class PortalLayout extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;

	@Lob
	@Type(type="org.hibernate.type.TextType")
	private String content;

	/**
	 * Optional by default, so a layout may have no branch.
	 */
	@ManyToOne
	private RSBranch branch;

	/**
	 * optional = false makes the position mandatory, so persisting a layout without one fails.
	 */
	@ManyToOne(optional = false)
	private PortalLayoutPosition position;

	private String page;

	private String extend;

	/**
	 * As a primitive, this defaults to false and can never be null.
	 */
	private boolean inherited;

	private String language;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public RSBranch getBranch() {
		return branch;
	}

	public void setBranch(RSBranch branch) {
		this.branch = branch;
	}

	public PortalLayoutPosition getPosition() {
		return position;
	}

	public void setPosition(PortalLayoutPosition position) {
		this.position = position;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
