/*
 * Loads, creates, updates and removes the Employee record that links a Person to an Organization
 * and an RSBranch, always looked up by the person's id. The setters first call getEmployee. If no
 * record exists they persist a new Employee with only the given link filled in and flush it;
 * otherwise they change the loaded entity in place. The list and count queries build an IN clause
 * by joining the ids with commas, and return an empty list or zero when nothing is joined.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.EmployeeDao;
import ru.cyneza.geo.models.Employee;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.RSBranch;

public class EJB3EmployeeDao extends EJB3Dao<Employee> implements EmployeeDao {
	private static final long serialVersionUID = 1L;

	public EJB3EmployeeDao(){
		
	}
	
	public EJB3EmployeeDao(EntityManager entityManager){
		super(entityManager);
	}
	
	public Class<Employee> getPersitentClass(){
		return Employee.class;
	}
	
	@SuppressWarnings("unchecked")
	public Employee getEmployee(Long personId) {
		// A null id returns null without querying; callers passing a primitive long are autoboxed
		// and never reach this branch.
		if(personId == null){
			return null;
		}
		// Positional parameter 1 binds the person id, and the result list goes through
		// firstOrNullCheck before the cast.
		return (Employee) this.firstOrNullCheck(getEntityManager().createQuery("from Employee where person.id=?").setParameter(1, personId).getResultList());
	}

	@Override
	public Organization findOrganization(long personId) {
		Employee employee = getEmployee(personId);
		return employee == null ? null : employee.getOrganization();
	}

	@Override
	public RSBranch findRSBranch(long personId) {
		Employee employee = getEmployee(personId);
		return employee == null ? null : employee.getBranch();
	}

	@Override
	public void setBranch(Person person, RSBranch branch) {
		Employee emp = getEmployee(person.getId());
		if(emp == null){
			// The new record carries only the branch; its organization stays null until
			// setOrganization is called for the same person.
			emp = new Employee(person, null, branch);
			getEntityManager().persist(emp);
			// Flush sends the insert to the database now instead of waiting for commit.
			getEntityManager().flush();
		}else{
			// The employee came from this entity manager's query, so the change is written at the
			// next flush or commit.
			emp.setBranch(branch);
		}
	}

	@Override
	public void setOrganization(Person person, Organization organization) {
		Employee emp = getEmployee(person.getId());
		if(emp == null){
			emp = new Employee(person, organization, null);
			getEntityManager().persist(emp);
			getEntityManager().flush();
		}else{
			emp.setOrganization(organization);
		}
	}
	
	public void removeEmployee(long personId){
		Employee e = getEmployee(personId);
		if(e != null){
			getEntityManager().remove(e);
			getEntityManager().flush();
		}
	}

	@SuppressWarnings("unchecked")
	public List<Employee> findByOrganization(long organizationId) {
		return createQueryWithParams("from Employee where organization.id=?").setParameter(1, organizationId).getResultList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Employee> findByOrganizations(List<Long> organizationIds) {
		// For ids [3, 7] the join gives "3,7" and the query reads "organization.id in (3,7)"; a
		// null or empty list joins to null or "", which the next check turns into an empty result.
		String ids = StringUtils.join(organizationIds, ",");
		if(StringUtils.isEmpty(ids)){
			return new ArrayList<Employee>();
		}
		return createQueryWithParams(String.format("from Employee where organization.id in (%s)", ids)).getResultList();
	}

	@Override
	public long getEmployeeCount(List<Long> towns) {
		if(StringUtils.isEmpty(StringUtils.join(towns, ","))){
			return 0;
		}
		// The count comes back as a Number and is converted to long, so any numeric type the
		// provider returns is accepted.
		return ((Number) getEntityManager().createQuery(String.format("select count(*) from Employee e where e.organization.building.town in (%s)", StringUtils.join(towns, ","))).
				getSingleResult()).longValue();
	}

	
}
