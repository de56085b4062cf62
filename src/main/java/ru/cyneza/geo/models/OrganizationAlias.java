/*
 * Plain non-persisted holder of an alias string with the ids of the organization and abstract
 * organization it belongs to. All fields are null until set.
 */
package ru.cyneza.geo.models;

public class OrganizationAlias {
	
	private Long organizationId;
	private Long abstractOrganizationId;
	private String alias;
	
	public Long getOrganizationId() {
		return organizationId;
	}
	public Long getAbstractOrganizationId() {
		return abstractOrganizationId;
	}
	public String getAlias() {
		return alias;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public void setAbstractOrganizationId(Long abstractOrganizationId) {
		this.abstractOrganizationId = abstractOrganizationId;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	
}
