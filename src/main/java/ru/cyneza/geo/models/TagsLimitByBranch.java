/*
 * Stores a tag count limit keyed by branch, holding the branch id as a plain column instead of a
 * relation to the branch entity.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Model for table tags_limit_by_branch.
 */
@Entity
@Table(name = "tags_limit_by_branch")
public class TagsLimitByBranch extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * Territory id.
     */
    @NotNull
    @Column(name = "branch_id")
    private Long branchId;

    /**
     * Maximum tags number to add to entity,
     * for example: news, organization, building.
     */
    @NotNull
    @Column(name = "tags_limit")
    private int tagsLimit;

    public Long getBranchId() {
        return branchId;
    }

    public void setBranchId(Long branchId) {
        this.branchId = branchId;
    }

    /**
     * Returns 0 for an instance whose limit was never set, since the field is a primitive.
     */
    public int getTagsLimit() {
        return tagsLimit;
    }

    public void setTagsLimit(int tagsLimit) {
        this.tagsLimit = tagsLimit;
    }
}
