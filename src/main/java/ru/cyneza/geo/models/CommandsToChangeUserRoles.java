/*
 * A lookup entity mapped to an explicit snake_case table name rather than the default from the
 * class name. It holds only a name.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A kind of change of a user's roles ("add", "del"); the rows are shipped in native.sql.
 */
@Entity
@Table(name = "commands_to_change_user_roles")
public class CommandsToChangeUserRoles extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
