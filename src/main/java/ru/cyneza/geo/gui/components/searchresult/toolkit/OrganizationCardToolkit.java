/*
 * Formats organization details taken from its building: the address, a bracketed town name shown
 * only for towns other than the configured one, and landline numbers prefixed with the town's
 * phone code. It also supplies the ordering for contacts. The configured town id is read once at
 * construction, so a changed setting applies only to a new toolkit.
 */
package ru.cyneza.geo.gui.components.searchresult.toolkit;

import java.util.Comparator;

import ru.cyneza.geo.managers.SettingsManager;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.FaxContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.geoobject.Town;

/**
 * How the organization cards show an organization: its address, its town when that is not the
 * client's town (setting "town.id"), and its contacts.
 */
public class OrganizationCardToolkit {

    private final String townId;

    public OrganizationCardToolkit(SettingsManager settingsManager) {
        // Null when unset; then every town with an id differs from it and is shown.
        townId = settingsManager.get("town.id", null);
    }

    public String getAddress(Organization organization) {
        return organization.getBuilding() == null ? "" : organization.getBuilding().getAddress();
    }

    public String getTownIfNeeded(Organization organization) {
        Town town = organization.getBuilding() == null ? null : organization.getBuilding().getTown();
        // The id is compared as text, so town 42 matches a setting of "42" but not "042".
        if (town == null || String.valueOf(town.getId()).equals(townId)) {
            return "";
        }
        return "(" + town.getFullName() + ")";
    }

    /**
     * Contacts go phones first, then mobiles, faxes, web pages, e-mail and the rest, each type in
     * the contacts' own order.
     */
    public Comparator<Contact> getContactComporator() {
        return new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                // Type rank decides first and orderRate breaks ties: a fax (rank 2) with rate 1
                // sorts after a phone (rank 0) with rate 9.
                int result = rank(c1) - rank(c2);
                return result != 0 ? result : c1.getOrderRate() - c2.getOrderRate();
            }
        };
    }

    private static int rank(Contact contact) {
        // The narrower types are tested before PhoneContact, so any of them that is also a
        // PhoneContact does not fall into rank 0.
        if (contact instanceof MobilePhoneContact) {
            return 1;
        }
        if (contact instanceof FaxContact) {
            return 2;
        }
        if (contact instanceof PhoneContact) {
            return 0;
        }
        if (contact instanceof WebPageContact) {
            return 3;
        }
        return contact instanceof EmailContact ? 4 : 5;
    }

    /**
     * A landline number with the phone code of the organization's town before it.
     */
    public String getPhoneContact(Organization organization, PhoneContact contact) {
        Town town = organization.getBuilding() == null ? null : organization.getBuilding().getTown();
        // Mobile numbers get no code, and neither does a number whose town or phone code is
        // unknown.
        if (town == null || town.getPhoneCode() == null || contact instanceof MobilePhoneContact) {
            return contact.getFullValue();
        }
        // Code 812 and value 123-45-67 give (812) 123-45-67.
        return "(" + town.getPhoneCode() + ") " + contact.getFullValue();
    }
}
