/*
 * Entity gathering the marks users gave one organization; getRating reduces them to a single
 * number.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import ru.cyneza.geo.models.social.Mark;

/**
 * The marks users gave an organization.
 */
@Entity
public class OrganizationMarks extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @OneToOne
    private Organization organization;

    /**
     * One-to-many with join column organizationmarks_id, so the foreign key sits in the marks'
     * table rather than in a separate join table.
     */
    @OneToMany
    @JoinColumn(name = "organizationmarks_id")
    private List<Mark> marks = new ArrayList<Mark>();

    /**
     * Sum of the mark values, 0 without marks.
     */
    public Number getRating() {
        // Adds every value into an int: marks of 4, 5 and 3 give 12, and an empty list gives 0.
        // The result is a sum, not an average.
        int rating = 0;
        for (Mark mark : marks) {
            rating += mark.getValue();
        }
        return rating;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }
}
