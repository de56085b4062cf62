/*
 * Builds and persists the rows the portal DAO tests query: towns, branches over those towns,
 * streets with buildings, companies in a branch, their offices, and users. Each helper hands back
 * the entity returned by persist, so helpers chain, as in office(company(..., branch(...,
 * town(...))), building(...)). office mixes JPA and native SQL: it flushes, writes the name and
 * head-office columns natively, then refreshes the company. sql and dao give subclasses native
 * statements and DAO lookup on the same em and daoManager, so DAO queries see rows the tests
 * wrote.
 */
package ru.cyneza.geo.dao.portal;

import java.util.Arrays;

import ru.cyneza.geo.dao.DaoTestBase;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;

/**
 * Data the portal DAO tests write: towns, branches, companies with their offices, users.
 */
public abstract class PortalDaoTestBase extends DaoTestBase {

    protected Town town(String name) {
        Town town = new Town();
        town.setName(name);
        return persist(town);
    }

    /**
     * The first town becomes the main town, so at least one town is required; with no towns
     * towns[0] throws ArrayIndexOutOfBoundsException.
     */
    protected RSBranch branch(String name, Town... towns) {
        RSBranch branch = new RSBranch();
        branch.setName(name);
        branch.setTimeZone("Europe/Moscow");
        branch.setMainTown(towns[0]);
        branch.setTowns(Arrays.asList(towns));
        return persist(branch);
    }

    protected Building building(Town town, String streetName, String number) {
        Street street = new Street();
        street.setName(streetName);
        street.setTown(town);
        // The street is persisted before the building that references it.
        persist(street);
        Building building = new Building();
        building.setTown(town);
        building.setStreet(street);
        building.setNumber(number);
        return persist(building);
    }

    protected AbstractOrganization company(String name, RSBranch branch) {
        AbstractOrganization company = new AbstractOrganization();
        company.setName(name);
        company.setRsBranch(branch);
        return persist(company);
    }

    /**
     * An office of the company in the building, its head office if it is the first; the name
     * column and the head office are written natively, as the catalog does.
     */
    protected Organization office(AbstractOrganization company, Building building) {
        Organization organization = new Organization();
        organization.setAbstractOrganization(company);
        organization.setBuilding(building);
        persist(organization);
        // The flush sends the organization insert to the database, so the native updates below
        // find its row by id.
        em.flush();
        sql("update organization set name = ?1 where id = ?2", company.getName(), organization.getId());
        // The organization_id is null condition makes only a company's first office its head
        // office; later offices leave the link unchanged.
        sql("update abstractorganization set organization_id = ?1 where id = ?2 and organization_id is null",
                organization.getId(), company.getId());
        // The refresh reloads the company from the database, so its managed state shows the head
        // office written natively instead of the stale value.
        em.refresh(company);
        return organization;
    }

    protected User user(String login) {
        User user = new User();
        user.setLogin(login);
        // The stored password is "hash-" plus the login; for example, login "ab_c" stores
        // "hash-ab_c", which checkUser in ServerDaoTest compares against.
        user.setPassword("hash-" + login);
        user.getPerson().setFirstName(login);
        return persist(user);
    }

    /**
     * Runs a native statement with positional parameters ?1, ?2...
     */
    protected int sql(String statement, Object... params) {
        javax.persistence.Query query = em.createNativeQuery(statement);
        // JPA positional parameters start at 1, so params[0] binds ?1 and params[1] binds ?2; for
        // example, sql(s, 7, 9) sets ?1=7 and ?2=9.
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        // Returns the number of rows the statement changed, as reported by executeUpdate.
        return query.executeUpdate();
    }

    protected <T> T dao(Class<T> daoClass) {
        return daoManager.getDao(daoClass);
    }
}
