/*
 * Queries ManagerToOrganization associations, which link a manager User to an Organization and
 * carry a status string. 'APPROVED' marks an active link and 'REQUEST' a pending one. The
 * branch-scoped queries join Employee on the manager's person to find that manager's branch, so
 * managers without an Employee record never appear in them. The single-result lookups return one
 * association, or the User or Organization taken from it, and null when nothing matches.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.ManagerToOrganizationDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.advertisment.ManagerToOrganization;

public class EJB3ManagerToOrganizationDao extends EJB3Dao<ManagerToOrganization> implements ManagerToOrganizationDao {

	public EJB3ManagerToOrganizationDao() {
	}
	
	public EJB3ManagerToOrganizationDao(EntityManager entityManager){
		super(entityManager);
	}

	@Override
	public Class<ManagerToOrganization> getPersitentClass() {
		return ManagerToOrganization.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ManagerToOrganization getManagerForOrganizationAssociation(
			Long organizationId) {
		// Only approved links match; if several are approved, the first row the query returns is
		// used.
		return (ManagerToOrganization)firstOrNullCheck(createQueryWithParams(
				"from ManagerToOrganization r where r.organization.id=:id and r.status = 'APPROVED'").
					setParameter("id", organizationId).getResultList());
	}

	@Override
	public User getManagerForOrganization(Long organizationId) {
		ManagerToOrganization ass = getManagerForOrganizationAssociation(organizationId);
		// Returns null when the organization has no approved association.
		return ass == null?null:ass.getManager();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<ManagerToOrganization> getWaitingRequests(Long branchId){
		// The join matches each association's manager person to an Employee in branch b, giving
		// the pending requests that branch has to handle.
		return createQueryWithParams("select a from ManagerToOrganization a, Employee e" +
				" where a.manager.person = e.person and status='REQUEST' and e.branch.id = :b")
				.setParameter("b", branchId).getResultList();
	}

	@Override
	public List<ManagerToOrganization> getAllForOrganization(
			Long organizationId) {
		// Returns every status, both approved and requested links, for the organization.
		return createQueryWithParams("from ManagerToOrganization where organization.id=:id").
				setParameter("id", organizationId).getResultList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Organization> findOrganizationForManager(Long managerId) {
		// The IN(a.organization) join selects the organization of each approved association held
		// by the manager.
		return createQueryWithParams("select o from ManagerToOrganization a, IN(a.organization) o where a.manager.id=:id and a.status='APPROVED'").
				setParameter("id", managerId).getResultList();
	}

	@Override
	public ManagerToOrganization getRequest(Long organizationId, Long managerId) {
		// Returns the pending request of this manager for this organization, or the result
		// firstOrNull gives for an empty list.
		return firstOrNull(createQueryWithParams("from ManagerToOrganization where manager.id = :manId and organization.id = :orgId and status='REQUEST'")
				.setParameter("manId", managerId).setParameter("orgId", organizationId).getResultList());
	}

	@Override
	public List<ManagerToOrganization> findEnded(Date date, RSBranch branch) {
		// Returns approved links of the branch's managers whose endDate is on or before date,
		// earliest first; with date set to today, already-expired links come first.
		return createQueryWithParams("select a from ManagerToOrganization a, Employee e" +
				" where a.manager.person = e.person and status='APPROVED' and e.branch = :branch and a.endDate <= :date order by a.endDate").
			setParameter("branch", branch).setParameter("date", date).getResultList();
	}

	@Override
	public List<ManagerToOrganization> findForBranch( RSBranch branch) {
		// Same join and ordering as findEnded, but without the endDate bound, so all approved
		// links for the branch are listed.
		return createQueryWithParams("select a from ManagerToOrganization a, Employee e" +
				" where a.manager.person = e.person and status='APPROVED' and e.branch = :branch order by a.endDate").
				setParameter("branch", branch).getResultList();
		
	}
	

}
