/*
 * Persisted organization, cached in the second-level cache with read-write concurrency. Several
 * columns are mapped twice: building_id and abstractorganization_id as both a plain id and a
 * relation, and parent_id as both parentId and parent. Only one mapping of each column writes it.
 * Name and comment are loaded but never written through this entity. Tags, contacts and work days
 * hang off child entities that own the foreign key. getTags flattens organizationTags, so tags
 * come out in orderRate order.
 */
package ru.cyneza.geo.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.geoobject.building.Building;

@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Organization extends TemporalEntityBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Read-only copy of building_id: setBuildingId changes only the in-memory value, and the
	 * column is written through building.
	 */
	@Column(name = "building_id", insertable = false, updatable = false)
	private Long buildingId;

	/**
	 * Read-only copy of the column written through abstractOrganization; it has no setter and is
	 * refreshed only on load.
	 */
	@Column(name = "abstractorganization_id", insertable = false, updatable = false)
	private Long abstractOrganizationId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "building_id")
	private Building building;

	/**
	 * The writable mapping of parent_id; isBranch reads it.
	 */
	@Column(name = "parent_id")
	private Long parentId;

	/**
	 * The same parent_id column as a relation, for queries on o.parent; read-only, parentId is what
	 * is stored.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_id", insertable = false, updatable = false)
	private Organization parent;

	/**
	 * Written only by the native updates of EJB3LuceneOrganizationDao; read-only here.
	 */
	@Column(insertable = false, updatable = false)
	private String name;

	/**
	 * Like name, loaded but never inserted or updated through this entity.
	 */
	@Column(insertable = false, updatable = false)
	private String comment;

	/**
	 * Persisting, merging or removing the organization is cascaded to its work days.
	 * WorkDay.organization holds the foreign key.
	 */
	@OneToMany(mappedBy = "organization", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private List<WorkDay> workDays;

	/**
	 * Removing the organization also removes these rows. They are loaded sorted by
	 * OrganizationTag.orderRate.
	 */
	@OneToMany(mappedBy = "organization", cascade = CascadeType.REMOVE)
	@OrderBy("orderRate")
	private List<OrganizationTag> organizationTags;

	/**
	 * The tags through the rows of tag_organization, for queries on o.tags; read-only, Tag owns the
	 * link and organizationTags holds the rows with their order.
	 */
	@ManyToMany(mappedBy = "organizations")
	private List<Tag> tags;

	/**
	 * Branches the organization is listed in besides the branch of its town.
	 */
	@ManyToMany
	@JoinTable(name = "organization_rsbranch", joinColumns = @JoinColumn(name = "organization_id"),
			inverseJoinColumns = @JoinColumn(name = "rsbranches_id"))
	private List<RSBranch> rsBranches;

	/**
	 * Owning side of a plain many-to-many, so JPA's default join table is written from here.
	 */
	@ManyToMany
	private Set<Keyword> keywords = new HashSet<Keyword>();

	@ManyToOne
	@JoinColumn(name = "abstractorganization_id")
	private AbstractOrganization abstractOrganization;

	/**
	 * Removing the organization removes its contacts too. They are loaded in Contact.orderRate
	 * order.
	 */
	@OneToMany(mappedBy = "organization", cascade = CascadeType.REMOVE)
	@OrderBy("orderRate")
	private List<Contact> contacts = new ArrayList<Contact>();

	private Float x;
	private Float y;

	private String officeNumber;

	/**
	 * Primitive field behind Boolean accessors: setArchive(null) throws NullPointerException on
	 * unboxing.
	 */
	private boolean archive;

	private int orderRate;

	public void setBuilding(Building building) {
		this.building = building;
	}

	public Building getBuilding() {
		return building;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	/*
	 * Не надо использовать это на клиенте, приведёт к деградации быстродействия!!!
	 */
	public List<Tag> getTags() {
		// organizationTags has no initializer, so on a new instance without setOrganizationTags
		// this throws NullPointerException.
		List<Tag> result = new ArrayList<Tag>(organizationTags.size());
		for (OrganizationTag ot : organizationTags) {
			result.add(ot.getTag());
		}
		return result;
	}

	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}

	public String getOfficeNumber() {
		return officeNumber;
	}

	public List<WorkDay> getWorkDays() {
		return workDays;
	}

	public void setWorkDays(List<WorkDay> workDays) {
		this.workDays = workDays;
	}

	@Override
	public String toString() {
		// Shows only the id, e.g. "Organization(42)", or "Organization(null)" before it is saved.
		return String.format("Organization(%s)", getId());
	}

	public void setBuildingId(Long buildingId) {
		this.buildingId = buildingId;
	}

	public Long getBuildingId() {
		return buildingId;
	}

	public Boolean getArchive() {
		return this.archive;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	/**
	 * @return true if this organization in 'archive', false - otherwise
	 */
	public boolean inArchive() {
		return this.archive;
	}

	public Set<Keyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(Set<Keyword> keywords) {
		this.keywords = keywords;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public AbstractOrganization getAbstractOrganization() {
		return abstractOrganization;
	}

	public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
		this.abstractOrganization = abstractOrganization;
	}

	public int getOrderRate() {
		return orderRate;
	}

	public void setOrderRate(int orderRate) {
		this.orderRate = orderRate;
	}

	@Deprecated
	public boolean isBranch() {
		// True whenever parentId is set, whether or not the parent row exists.
		return parentId != null;
	}

	public Long getAbstractOrganizationId() {
		return abstractOrganizationId;
	}

	public List<OrganizationTag> getOrganizationTags() {
		return organizationTags;
	}

	public void setOrganizationTags(List<OrganizationTag> organizationTags) {
		this.organizationTags = organizationTags;
	}

	public Float getX() {
		return x;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public Float getY() {
		return y;
	}

	public void setY(Float y) {
		this.y = y;
	}

}
