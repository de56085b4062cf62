/*
 * Reads cards and the OrganizationCards containers that link an organization to its card list.
 * Per-organization lookups go through the container, while reverse lookups find containers or
 * organizations whose card list includes a given card id.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.CardDao;
import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationCards;

public class EJB3CardDao extends EJB3Dao<Card> implements CardDao {
    public EJB3CardDao() {
    }

    public EJB3CardDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<Card> getPersitentClass() {
        return Card.class;
    }

    public OrganizationCards findContainer(Long organization) {
        // A null id returns null without querying; otherwise the container whose organization has
        // that id is looked up.
        if (organization == null)
            return null;

        return (OrganizationCards) firstOrNullCheck(createQueryWithParams("from OrganizationCards c where c.organization.id = :org").setParameter("org", organization).getResultList());
    }

    public List<Card> getForOrganization(Long organization) {
        OrganizationCards container = findContainer(organization);
        // An organization without a container yields a new empty list rather than null.
        if (container == null) {
            return new ArrayList<Card>();
        } else {
            return container.getCards();
        }
    }

    public Card findByName(String name) {
        return findFirstByProperty("name", name);
    }

    public List<Organization> findAllOrganization(Long card) {
        // Returns the organizations whose container's card list contains the given card id.
        return createQueryWithParams("select o from OrganizationCards c, IN(c.organization) o " +
                "where :card in (select q.id from c.cards q)").setParameter("card", card).getResultList();
    }

    public List<OrganizationCards> findAllContainer(Long card) {
        return createQueryWithParams("select c from OrganizationCards c where :card in (select q.id from c.cards q)")
                .setParameter("card", card).getResultList();
    }

}
