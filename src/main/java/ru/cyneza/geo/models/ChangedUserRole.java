/*
 * A JPA entity that logs one role change: the user affected, the role, the branch, who made the
 * change, when, and what kind of change it was.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Log record of a role given to or taken from a user, by whom and when.
 */
@Entity
public class ChangedUserRole extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * All references are many-to-one with no cascade, so the users, role, branch and command must
     * already be stored before a record is saved.
     */
    @ManyToOne
    private User user;

    @ManyToOne
    private Role role;

    @ManyToOne
    private RSBranch branch;

    /**
     * The user who made the change, separate from user, who gained or lost the role.
     */
    @ManyToOne
    private User superUser;

    /**
     * TIMESTAMP keeps the time of day, so changes made on one day stay in order.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;

    /** Whether the role was added or removed. */
    @ManyToOne
    private CommandsToChangeUserRoles command;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public User getSuperUser() {
        return superUser;
    }

    public void setSuperUser(User superUser) {
        this.superUser = superUser;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public CommandsToChangeUserRoles getCommand() {
        return command;
    }

    public void setCommand(CommandsToChangeUserRoles command) {
        this.command = command;
    }
}
