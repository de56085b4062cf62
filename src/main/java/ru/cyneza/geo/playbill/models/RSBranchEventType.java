/*
 * JPA link entity joining an RSBranch to a LocaleOtherEventType, with explicit branch_id and
 * eventtype_id columns and an integer orderrate. Neither reference is marked required, so either
 * side may be null.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.RSBranch;

@Entity
public class RSBranchEventType extends EntityBeanSeq {
	private static final long serialVersionUID = 1L;

	@ManyToOne
    @JoinColumn(name="branch_id")
	private RSBranch branch;

	@ManyToOne
    @JoinColumn(name="eventtype_id")
	private LocaleOtherEventType localeEventType;

	/**
	 * A nullable Integer, so readers must handle null before comparing.
	 */
	private Integer orderrate;

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public Integer getOrderrate() {
        return orderrate;
    }

    public void setOrderrate(Integer orderrate) {
        this.orderrate = orderrate;
    }

    public LocaleOtherEventType getLocaleEventType() {
        return localeEventType;
    }

    public void setLocaleEventType(LocaleOtherEventType localeEventType) {
        this.localeEventType = localeEventType;
    }


}
