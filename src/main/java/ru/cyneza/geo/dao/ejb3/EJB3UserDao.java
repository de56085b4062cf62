/*
 * Queries User entities through the EntityManager from EJB3Dao. It covers lookup by login, locked
 * users, users by role name or role id (optionally limited to a branch), counts of new users, and
 * a login and password-hash check. Login comparisons lower-case both the column and the argument.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.models.User;

public class EJB3UserDao extends EJB3Dao<User> implements UserDao {
    private static final long serialVersionUID = 1L;

    public EJB3UserDao() {
        super();
    }

    public EJB3UserDao (EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<User> getPersitentClass() {
        return User.class;
    }

    @Override
    public User findByLogin(String login) {
        if (StringUtils.isEmpty(login)) {
            return null;
        }
        // The match is case-insensitive. Only the first match is returned.
        return firstOrNull(
                this.<User>createQueryWithParams("from User o where lower(o.login) = :login")
                .setParameter("login", login.toLowerCase()).getResultList()
               );
    }

    @Override
    public List<User> findLocked() {
        return createQueryWithParams("from User u where u.locked = true").getResultList();
    }

    @Override
    public List<User> findWithRole(String role) {
        if (StringUtils.isEmpty(role)){
            // An empty or null role name returns the shared immutable Collections.EMPTY_LIST, so
            // callers cannot add to that result.
            return Collections.EMPTY_LIST;
        }
        return getEntityManager().createQuery("select u from User u, IN(u.roles) r where r.name=:role").setParameter("role", role).getResultList();
    }

    @Override
    public List<User> findWithRole(Long roleId, Long branchId) {
        // A user qualifies through a UserRole row for the role in one of two ways. The row names
        // this branch, or, whatever branch it names, the user's person has an Employee row in this
        // branch. DISTINCT keeps each user once when several rows qualify.
        StringBuilder hql = new StringBuilder("SELECT DISTINCT ur.user ");
        hql.append(" FROM UserRole ur ");
        hql.append(" WHERE ur.role.id = :roleId");
        hql.append(" AND ( ");
        hql.append("   ur.branch.id = :branchId");
        hql.append("   OR EXISTS (SELECT e FROM Employee e WHERE e.person = ur.user.person AND e.branch.id = :branchId))");
        return getEntityManager().createQuery(hql.toString())
                .setParameter("branchId", branchId).setParameter("roleId", roleId).getResultList();
    }

    @Override
    public List<User> findWithRole(String role, Long branchId) {
        if (StringUtils.isEmpty(role)){
            return Collections.EMPTY_LIST;
        }
        // This overload matches the role by name through u.roles and requires an Employee row for
        // the user's person in the branch. Without DISTINCT, a user with several matching Employee
        // rows or roles can be listed more than once.
        return getEntityManager().createQuery("select u from User u, IN(u.roles) r, Employee e where u.person = e.person and r.name=:r and e.branch.id = :b ").setParameter("r", role).setParameter("b", branchId).getResultList();
    }

    @Override
    public List<User> findWithRoleById(long roleId) {
        return getEntityManager().createQuery("select u from User u, IN(u.roles) r where r.id=:roleId order by u.login").setParameter("roleId", roleId).getResultList();
    }

    @Override
    public long findNewUserCount(Date startDate) {
        // Counts users created strictly after startDate; the count is read as Number and widened
        // with longValue.
        return ((Number) getEntityManager().createQuery("select count(*) from User where createdAt > :date").setParameter("date", startDate).getSingleResult()).longValue();
    }

    @Override
    public boolean checkUser(String username, String hash) {
        // True when some user has this login, compared in lower case, and a password column
        // exactly equal to hash. The hash is compared as given, so it must be produced the same
        // way as the stored value. username must not be null, since it is lower-cased directly.
        return this.<User>createQueryWithParams("from User where lower(login) = :u and password=:p").setParameter("u", username.toLowerCase()).setParameter("p", hash).getResultList().size() != 0;
    }
}
