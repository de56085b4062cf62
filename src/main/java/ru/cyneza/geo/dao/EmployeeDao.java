/*
 * Links persons to organizations and branches as employees, keyed by person id. It reads or sets a
 * person's organization and branch, removes the employee, lists employees of organizations, and
 * counts them over town ids.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Employee;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.RSBranch;

public interface EmployeeDao extends Dao<Employee> {

    Employee getEmployee(Long personId);
    Organization findOrganization(long personId);
    RSBranch findRSBranch(long personId);
    void setBranch(Person person, RSBranch branch);
    void setOrganization(Person person, Organization organization);
    void removeEmployee(long personId);
    List<Employee> findByOrganization(long organizationId);
    List<Employee> findByOrganizations(List<Long> organizationIds);
    long getEmployeeCount(List<Long> towns);
}
