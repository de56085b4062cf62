package ru.cyneza.geo.services;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;

/**
 * A listener of changed user roles/
 *
 */
public interface ChangedUserRoleService {
    /**
     * A handler of deleted roles.
     * @param user is a user that had the changed role.
     * @param role is a deleted role.
     * @param rsBranch is a branch of the role.
     */
    void deleteUserRole(User user, Role role, RSBranch rsBranch);

    /**
     * A hndler of added roles
     * @param user is a user that has the new role.
     * @param role is a new role.
     * @param rsBranch is a branch of the role.
     */
    void addUserRole(User user, Role role, RSBranch rsBranch);

}
