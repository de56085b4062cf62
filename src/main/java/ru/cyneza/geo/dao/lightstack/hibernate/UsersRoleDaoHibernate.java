/*
 * Finds the UserRole link rows that join one user to a role with a given name. It uses a single
 * HQL query with named parameters.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.UsersRoleDao;
import ru.cyneza.geo.models.UserRole;

public class UsersRoleDaoHibernate extends DaoHibernate<Long, UserRole> implements UsersRoleDao {

    public Class<UserRole> getPersitentClass() {
        return UserRole.class;
    }

    @Override
    public List<UserRole> findByUserAndRoleName(Long userId, String roleName) {
        // The HQL is built in pieces and filters on user id and role name. The result can be empty
        // or hold several link rows.
        StringBuilder hql = new StringBuilder("FROM UserRole");
        hql.append(" WHERE user.id = :userId");
        hql.append("   AND role.name = :roleName");

        return createReadQuery(hql.toString())
                .setParameter("userId", userId)
                .setParameter("roleName", roleName)
                .getResultList();
    }
}
