/*
 * A named kind of contract, referenced by AdvertismentContract.type; the name is its only value.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A kind of advertisement contract.
 */
@Entity
public class AdvertismentContractType extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
