/*
 * Stateless static helpers for showing organizations: a text label per contact class, a comparator
 * that ranks contacts by kind and then by order rate, a tag list comparison by position, and
 * conversion between minutes from midnight and clock text. The label map is filled once in the
 * static initializer and only read afterwards. The two time methods undo each other for valid
 * times, so 570 goes to "09:30" and back to 570.
 */
package ru.cyneza.utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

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
 * Helpers for showing and editing organizations: contact labels and order, tags, work times.
 */
public class OrganizationToolkit {

    /**
     * Upper bound in strTimeToInt: 1440 minutes, so exactly 24:00 passes and 24:01 fails.
     */
    private static final int MINUTES_IN_DAY = 24 * 60;

    /**
     * Keyed by exact class, so getContactPrefix gives no label to a subclass of a listed type,
     * unlike the instanceof checks in the comparator.
     */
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

    /**
     * Private, so the class can't be instantiated from outside and is used through its static
     * members.
     */
    private OrganizationToolkit() {
    }

    /**
     * Tags are compared pairwise by position. Two null lists count as unequal.
     */
    public static boolean tagsEquals(List<Tag> tags1, List<Tag> tags2) {
        if ((tags1 == null) || (tags2 == null) || (tags1.size() != tags2.size())) {
            return false;
        }
        // Order matters: [a, b] and [b, a] are unequal even with the same tags.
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
        // A class with no entry, or a null class, finds nothing, and the empty string is returned.
        String prefix = CONTACT_PREFIXES.get(contactClass);
        return prefix == null ? "" : prefix;
    }

    /**
     * Orders contacts by kind (phones, mobile phones, faxes, sites, e-mail, messengers, IP phones
     * and Skype, others last), then by their order in the organization.
     */
    public static class ContactComporator implements Comparator<Contact> {

        @Override
        public int compare(Contact o1, Contact o2) {
            // Kind decides first: a mobile (1) sorts before a site (3) whatever their order rates;
            // ranks are 0 to 7, so the difference can't overflow.
            int p1 = priority(o1);
            int p2 = priority(o2);
            if (p1 != p2) {
                return p1 - p2;
            }
            // Within one kind, lower order rates come first, e.g. two faxes with rates 2 and 5
            // compare as -1.
            return o1.getOrderRate() < o2.getOrderRate() ? -1 : (o1.getOrderRate() == o2.getOrderRate() ? 0 : 1);
        }

        /**
         * Uses instanceof, so a subclass of a listed type takes that type's rank, and the first
         * matching test wins.
         */
        private int priority(Contact contact) {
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
     * Minutes from midnight as "HH:mm", e.g. 570 gives "09:30"; null gives "".
     */
    public static String intToTimeStr(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        // Integer division gives the hours and the remainder the minutes: 570 is 9 and 30, and
        // 1440 gives "24:00".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "H", "H:mm" or "H.mm" as minutes from midnight, e.g. "9:30" gives 570 and "24:00" gives 1440
     * (the end of a day); a blank text gives null. Anything else is an IllegalArgumentException.
     */
    public static Integer strTimeToInt(String time) {
        if (StringUtils.isBlank(time)) {
            return null;
        }
        // Limit -1 keeps trailing empty parts, so "9:" splits into "9" and "" and fails parsing
        // instead of passing as 9:00.
        String[] parts = time.trim().split("[:.]", -1);
        try {
            int hours = Integer.parseInt(parts[0]);
            // Without a separator the text is whole hours: "9" gives 540.
            int minutes = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int result = hours * 60 + minutes;
            // Checked after parsing, against the total: "23:59" passes at 1439, "25" fails at
            // 1500, "-1" fails on negative hours and "9:30:00" fails on having three parts.
            if (parts.length <= 2 && hours >= 0 && minutes >= 0 && minutes < 60 && result <= MINUTES_IN_DAY) {
                return result;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        // Both out-of-range values and unparseable parts end here, with the original text in the
        // message.
        throw new IllegalArgumentException("Not a time of day: " + time);
    }
}
