/*
 * Queries User entities by login, names, email and role, and changes role membership directly in
 * the users_role table. Lookups compare lower-cased values, so matching ignores case. The role
 * changes are native SQL statements, so User objects already loaded keep their old roles
 * collection until they are reloaded.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.lightstack.UserDao;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;

public class UserDaoHibernate extends DaoHibernate<Long, User> implements UserDao {
    public Class<User> getPersitentClass() {
        return User.class;
    }

    @Override
    public List<User> findUsers(String query) {
        return createReadQuery("select u from User u " +
                "where lower(u.login) like :q " +
                "or lower(u.person.firstName) like :q " +
                "or lower(u.person.lastName) like :q " +
                "or lower(u.person.middleName) like :q")
                .setParameter("q", "%" + query.toLowerCase() + "%").getResultList();
    }

    @Override
    public List<User> findWithRole(String role) {
        // A null or empty role returns an empty list without querying. distinct keeps users from
        // repeating when the join over roles yields several rows.
        if (StringUtils.isEmpty(role)) return Collections.emptyList();
        return getEntityManager().createQuery("select distinct u from User u, IN(u.roles) r where r.name=?")
                .setParameter(1, role).getResultList();
    }

    @Override
    public List<User> findByLogin(String login) {
        // The entity name in the query comes from User's simple class name. A null login stays
        // null after StringUtils.lowerCase, so no row matches.
        return createReadQuery(String.format("from %s where lower(login) = :l", User.class.getSimpleName())).
                setParameter("l", StringUtils.lowerCase(login)).getResultList();
    }

    @Override
    public List<User> findByEmail(String email) {
        // Only users with a null provider match, so accounts that have a provider set are never
        // returned.
        return getEntityManager().createQuery("select u from User u where " +
                " lower(u.person.personContact.email) = :email " +
                " and u.provider is null").
                setParameter("email", StringUtils.lowerCase(email)).getResultList();
    }

    @Override
    public void addRole(User user, Role role) {
        // Writes the join row directly. As with any JPA executeUpdate, this needs an active
        // transaction.
        getEntityManager().createNativeQuery("insert into users_role(users_id, roles_id) " +
                "values(:userId, :roleId)").
                setParameter("userId", user.getId()).setParameter("roleId", role.getId()).executeUpdate();
    }

    @Override
    public void removeRole(User user, Role role) {
        getEntityManager().createNativeQuery("delete from users_role " +
                "where users_id = :userId " +
                "and roles_id = :roleId").
                setParameter("userId", user.getId()).setParameter("roleId", role.getId()).executeUpdate();
    }
}
