/*
 * Cards and their link to organizations through OrganizationCards containers. It finds an
 * organization's cards and container, and the organizations and containers holding a card, all by
 * raw Long ids.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationCards;

public interface CardDao extends Dao<Card> {

    OrganizationCards findContainer(Long organization);

    List<Card> getForOrganization(Long organization);

    Card findByName(String name);

    List<Organization> findAllOrganization(Long card);

    List<OrganizationCards> findAllContainer(Long card);
}
