/*
 * Persists one bank's dollar and euro rates, with the id inherited from EntityBeanSeq.
 */
package ru.cyneza.plugin.currency;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.math.BigDecimal;

import javax.persistence.Entity;

/**
 * Exchange rates of a bank (the organization bankId): roubles for one dollar and one euro.
 * first marks the bank whose rates a town uses first.
 */
@Entity
public class BankExchangeCurrency extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * A plain id of the organization, not a mapped relation, so loading a rate never loads the
     * organization.
     */
    private Long bankId;

    private boolean first;

    /**
     * BigDecimal keeps rates exact: 92.4350 stays 92.4350, with no binary rounding.
     */
    private BigDecimal usd;

    private BigDecimal eur;

    public Long getBankId() {
        return bankId;
    }

    public void setBankId(Long bankId) {
        this.bankId = bankId;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public BigDecimal getUsd() {
        return usd;
    }

    public void setUsd(BigDecimal usd) {
        this.usd = usd;
    }

    public BigDecimal getEur() {
        return eur;
    }

    public void setEur(BigDecimal eur) {
        this.eur = eur;
    }
}
