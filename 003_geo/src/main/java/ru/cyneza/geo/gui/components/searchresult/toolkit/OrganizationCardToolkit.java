package ru.cyneza.geo.gui.components.searchresult.toolkit;

import java.util.Comparator;

import ru.cyneza.geo.managers.SettingsManager;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PhoneContact;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.utils.OrganizationToolkit;

/**
 * The texts of an organization card: address, town, contacts. The town of the client's map is
 * the setting "town.id"; an organization there is shown without its town.
 */
public class OrganizationCardToolkit {

    private final SettingsManager settingsManager;

    public OrganizationCardToolkit(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    /**
     * The building's address with the office, e.g. "ул. Ленина, д. 5, оф. 12"; empty without a
     * building.
     */
    public String getAddress(Organization organization) {
        Building building = organization.getBuilding();
        if (building == null) {
            return "";
        }
        String office = organization.getOfficeNumber();
        return building.getAddress() + (office == null || office.isEmpty() ? "" : ", оф. " + office);
    }

    /**
     * The town in brackets, e.g. "(г. Бийск)", when it is not the town of the map; else empty.
     */
    public String getTownIfNeeded(Organization organization) {
        Town town = organization.getBuilding() == null ? null : organization.getBuilding().getTown();
        if (town == null || String.valueOf(town.getId()).equals(settingsManager.get("town.id", null))) {
            return "";
        }
        return "(" + town.getFullName() + ")";
    }

    public Comparator<Contact> getContactComporator() {
        return new OrganizationToolkit.ContactComporator();
    }

    /**
     * The number with its comment, after the phone code of its town (the contact's own, else the
     * organization's) in brackets; mobile numbers go without a town code.
     */
    public String getPhoneContact(Organization organization, PhoneContact contact) {
        Town town = contact.getTown();
        if (town == null && organization.getBuilding() != null) {
            town = organization.getBuilding().getTown();
        }
        String code = town == null ? null : town.getPhoneCode();
        if (code == null || code.isEmpty() || contact instanceof MobilePhoneContact) {
            return contact.getFullValue();
        }
        return "(" + code + ") " + contact.getFullValue();
    }
}
