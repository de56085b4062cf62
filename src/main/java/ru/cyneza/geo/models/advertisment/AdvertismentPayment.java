/*
 * Records one payment against an order: how much was paid and when.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A payment made for an advertisement order.
 */
@Entity
public class AdvertismentPayment extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * The mapping requires an order, so a payment cannot be saved without one.
     */
    @ManyToOne(optional = false)
    private AdvertismentOrder order;

    /**
     * BigDecimal keeps money amounts exact, so summing payments adds no rounding error: 0.10 +
     * 0.20 is exactly 0.30.
     */
    private BigDecimal amount;

    /**
     * TIMESTAMP keeps the time of payment as well as its date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date paidAt;

    public AdvertismentOrder getOrder() {
        return order;
    }

    public void setOrder(AdvertismentOrder order) {
        this.order = order;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }
}
