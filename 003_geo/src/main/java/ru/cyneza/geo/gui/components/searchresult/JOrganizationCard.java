package ru.cyneza.geo.gui.components.searchresult;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.cyneza.geo.models.Organization;

/**
 * An organization in a list of search results or favourites.
 */
public class JOrganizationCard extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Organization organization;

    public JOrganizationCard(Organization organization) {
        super(new BorderLayout());
        this.organization = organization;
        add(new JLabel(organization.getAbstractOrganization() == null ? "" : organization.getAbstractOrganization().getFullName()));
    }

    public Organization getOrganization() {
        return organization;
    }
}
