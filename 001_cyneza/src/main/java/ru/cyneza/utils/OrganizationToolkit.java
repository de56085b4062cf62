package ru.cyneza.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.FaxContact;
import ru.cyneza.geo.models.contact.ICQContact;
import ru.cyneza.geo.models.contact.JabberContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.SipPhoneContact;
import ru.cyneza.geo.models.contact.SkypeContact;
import ru.cyneza.geo.models.contact.WebPageContact;

/**
 * Helpers for showing organizations.
 */
public class OrganizationToolkit {

    private static final Map<Class<? extends Contact>, String> CONTACT_PREFIXES = new HashMap<Class<? extends Contact>, String>();

    static {
        CONTACT_PREFIXES.put(PSTNPhoneContact.class, "Тел.: ");
        CONTACT_PREFIXES.put(MobilePhoneContact.class, "Моб.: ");
        CONTACT_PREFIXES.put(FaxContact.class, "Факс: ");
        CONTACT_PREFIXES.put(SipPhoneContact.class, "SIP: ");
        CONTACT_PREFIXES.put(WebPageContact.class, "Сайт: ");
        CONTACT_PREFIXES.put(EmailContact.class, "E-mail: ");
        CONTACT_PREFIXES.put(ICQContact.class, "ICQ: ");
        CONTACT_PREFIXES.put(JabberContact.class, "Jabber: ");
        CONTACT_PREFIXES.put(SkypeContact.class, "Skype: ");
    }

    private OrganizationToolkit() {
    }

    /**
     * Tags are compared pairwise by position. Two null lists count as unequal.
     */
    public static boolean tagsEquals(List<Tag> tags1, List<Tag> tags2) {
        if ((tags1 == null) || (tags2 == null) || (tags1.size() != tags2.size())) {
            return false;
        }
        for (int i = 0; i < tags1.size(); i++) {
            if (!tags1.get(i).equals(tags2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The label a contact of this type is printed after, e.g. "Тел.: "; empty for another type.
     */
    public static String getContactPrefix(Class<? extends Contact> contactClass) {
        String prefix = CONTACT_PREFIXES.get(contactClass);
        return prefix == null ? "" : prefix;
    }
}
