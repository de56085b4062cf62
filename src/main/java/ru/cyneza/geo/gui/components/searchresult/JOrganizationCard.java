/*
 * Shows the name of the organization's abstract organization in the title font, or an empty label
 * when there is none. It keeps the organization so getOrganization can return it for this card.
 */
package ru.cyneza.geo.gui.components.searchresult;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.Organization;

/**
 * An organization in the search results.
 */
public class JOrganizationCard extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Organization organization;

    public JOrganizationCard(Organization organization, Style style) {
        super(new BorderLayout());
        this.organization = organization;
        // An organization without an abstract organization gets a blank label instead of a
        // failure.
        JLabel label = new JLabel(organization.getAbstractOrganization() == null ? "" : organization.getAbstractOrganization().getName());
        label.setFont(style.getTitleFont());
        add(label);
    }

    public Organization getOrganization() {
        return organization;
    }
}
