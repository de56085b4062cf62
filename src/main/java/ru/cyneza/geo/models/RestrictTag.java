/*
 * Persisted pairing of a branch and a tag in table restricttag, through the join columns branch_id
 * and tag_id. Either side may be null, as neither is marked required.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "restricttag")
public class RestrictTag extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	@JoinColumn(name = "branch_id")
	private RSBranch branch;
	
	@ManyToOne
	@JoinColumn(name = "tag_id")
	private Tag tag;

	public RSBranch getBranch() {
		return branch;
	}

	public void setBranch(RSBranch branch) {
		this.branch = branch;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}
}
