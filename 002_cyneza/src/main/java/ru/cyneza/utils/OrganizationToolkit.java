package ru.cyneza.utils;

import java.util.Comparator;
import java.util.List;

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
 * Helpers for showing organizations: the order and prefixes of their contacts, and tag lists.
 */
public class OrganizationToolkit {

    /**
     * Orders contacts by type: landline phones, then mobile, fax, web page, email, messengers, SIP
     * phone and Skype, with other types last. Types with equal priority fall back to the
     * alphabetical order of the type name; contacts of one type compare equal.
     */
    public static class ContactComporator implements Comparator<Contact> {

        @Override
        public int compare(Contact o1, Contact o2) {
            String t1 = o1.getClass().getSimpleName();
            String t2 = o2.getClass().getSimpleName();
            if (t1.equals(t2)) {
                return 0;
            }
            int p1 = getContactTypePriority(o1);
            int p2 = getContactTypePriority(o2);
            if (p1 != p2) {
                return p1 - p2;
            }
            return t1.compareTo(t2);
        }

        private int getContactTypePriority(Contact contact) {
            if (contact instanceof PSTNPhoneContact) {
                return 0;
            }
            if (contact instanceof MobilePhoneContact) {
                return 1;
            }
            if (contact instanceof FaxContact) {
                return 2;
            }
            if (contact instanceof WebPageContact) {
                return 3;
            }
            if (contact instanceof EmailContact) {
                return 4;
            }
            if (contact instanceof ICQContact || contact instanceof JabberContact) {
                return 5;
            }
            if (contact instanceof SipPhoneContact || contact instanceof SkypeContact) {
                return 6;
            }
            return 7;
        }
    }

    /**
     * Tags are compared pairwise by position. Two null lists count as unequal.
     */
    public static boolean tagsEquals(List<Tag> tags1, List<Tag> tags2) {
        if (tags1 == null || tags2 == null || tags1.size() != tags2.size()) {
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
     * The words put before a contact of the type, e.g. "Факс: "; empty for other types.
     */
    public static String getContactPrefix(Class<? extends Contact> type) {
        if (PSTNPhoneContact.class.isAssignableFrom(type)) {
            return "Телефон: ";
        } else if (MobilePhoneContact.class.isAssignableFrom(type)) {
            return "Мобильный: ";
        } else if (FaxContact.class.isAssignableFrom(type)) {
            return "Факс: ";
        } else if (WebPageContact.class.isAssignableFrom(type)) {
            return "Сайт: ";
        } else if (EmailContact.class.isAssignableFrom(type)) {
            return "E-mail: ";
        } else if (ICQContact.class.isAssignableFrom(type)) {
            return "ICQ: ";
        } else if (JabberContact.class.isAssignableFrom(type)) {
            return "Jabber: ";
        } else if (SipPhoneContact.class.isAssignableFrom(type)) {
            return "SIP: ";
        } else if (SkypeContact.class.isAssignableFrom(type)) {
            return "Skype: ";
        }
        return "";
    }
}
