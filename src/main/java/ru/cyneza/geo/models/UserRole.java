/*
 * Entity linking a user to a role, optionally scoped to a branch, stored in table users_role with
 * one foreign-key column each for user, role and branch; the three-argument constructor fills all
 * links at once.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Доступные пользователю роли, связанность.
*/
@Entity
@Table(name = "users_role")
public class UserRole extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * No-argument constructor for JPA; an instance built here has no user or role, so both must be
     * set before validation passes.
     */
    public UserRole(){}

    public UserRole(User user, Role role, RSBranch branch) {
        this.user = user;
        this.role = role;
        this.branch = branch;
    }

    /**
     * Required; validation rejects a null user.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "users_id")
    private User user;

    /**
     * Required like the user, whereas the branch below may stay null.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "roles_id")
    private Role role;
    
        /** Филиал. */
    @ManyToOne
    @JoinColumn(name = "branch_id")
    private RSBranch branch;
    
    /** @return User */
    public User getUser() {
        return user;
    }

    /** @param user User */
    public void setUser(User user) {
        this.user = user;
    }

    /** @return Role */
    public Role getRole() {
        return role;
    }

    /** @param role Role */
    public void setRole(Role role) {
        this.role = role;
    }

    /** @return Филиал. */
    public RSBranch getBranch() {
        return branch;
    }

    /**
     * @param branch  &nbsp;&mdash;&nbsp; филиал.
     */
    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }
}
