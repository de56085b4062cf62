/*
 * Turns organization and contact data into CSS class names, addresses, links and HTML fragments
 * for page templates. Two contact models are handled. The domain Contact classes are told apart
 * with instanceof, and the Thrift Contact from the map service client is told apart by its dtype
 * string. All contact text put into markup goes through escapeHtml. PathHelper, reviewURL and
 * openUrl are set at construction or through setters and read on each call, so a setter changes
 * the output of every later call.
 */
package ru.cyneza.geo.web.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.FaxContact;
import ru.cyneza.geo.models.contact.ICQContact;
import ru.cyneza.geo.models.contact.JabberContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.SkypeContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.utils.OrganizationThriftToolkit;
import ru.cyneza.utils.IO;
import ru.cyneza.utils.OrganizationToolkit;

/**
 * Render helper
 * */
public class RenderHelper {

    /**
     * First argument passed to the openUrl format for web page contacts.
     */
    private static final String ONLINE = "online";
    /**
     * Prefix to which generateReviewURL appends an organization id.
     */
    private String reviewURL;
    private PathHelper pathHelper;
    /**
     * A String.format pattern that receives three arguments: ONLINE, the web address and an empty
     * string.
     */
    private String openUrl;

    public RenderHelper(PathHelper pathHelper, String reviewURL, String openUrl) {
        this.pathHelper = pathHelper;
        this.reviewURL = reviewURL;
        this.openUrl = openUrl;
    }

    public String colorStyleClass(final Organization organization) {
        // Returns "c" for every organization; the argument is never read.
        return "c";
    }

    public String iconStyleClass(final Contact contact) {
        // A null contact or an unlisted type fails every instanceof test and gets an empty class.
        if (contact instanceof PSTNPhoneContact) {
            return "pstn";
        } else if (contact instanceof FaxContact) {
            return "fax";
        } else if (contact instanceof MobilePhoneContact) {
            return "mobile";
        } else if (contact instanceof EmailContact) {
            return "email";
        } else if (contact instanceof WebPageContact) {
            return "web";
        } else if (contact instanceof ICQContact) {
            return "icq";
        } else if (contact instanceof JabberContact) {
            return "jabber";
        } else if (contact instanceof SkypeContact) {
            return "skype";
        } else {
            return "";
        }
    }

    public String organizationAddress(final Organization organization) {
        // An organization without a building gets an empty address instead of a dereference of the
        // missing building.
        if (organization.getBuilding() == null) {
            return "";
        }
        return organization.getBuilding().getAddress();
    }

    public String organizationFullAddress(final Organization organization) {
        if (organization.getBuilding() == null) {
            return "";
        }
        return organization.getBuilding().getFullAddress();
    }

    public boolean renderTags(final Organization organization) {
        throw new UnsupportedOperationException();
    }

    public String formatContact(final Contact contact) {
        if (contact instanceof EmailContact) {
            return "<a href='mailto:" + escapeHtml(contact.getValue()) + "' target='_blank'>" + escapeHtml(contact.getValue()) + "</a>";
        } else if (contact instanceof WebPageContact) {
            return "<a href='http://" + escapeHtml(contact.getValue()) + "' target='_blank'>" + escapeHtml(contact.getValue()) + "</a>";
        }
        return escapeHtml(contact.getValue());
    }

    public List<Contact> sortContacts(final List<Contact> orgContacts) {
        // The copy is sorted, so the list passed in keeps its original order.
        List<Contact> contacts = new ArrayList<Contact>(orgContacts);
        Collections.sort(contacts, new OrganizationToolkit.ContactComporator());
        return contacts;
    }

    public String flyToGeoobjectJavascript(Organization organization) {
        if (organization.getBuilding() == null) {
            // Without a building there is no geo object to fly to, so the link goes nowhere.
            // Otherwise a building id of 42 gives "javascript:zapa.gis.map.flyToGeoObject(42)".
            return "#";
        } else {
            return String.format("javascript:zapa.gis.map.flyToGeoObject(%s)", organization.getBuilding().getId());
        }
    }


    /**
     * Sorts the given contacts in place and formats them with the country phone code
     * @param contacts
     * @return
     */
    public List<ru.cyneza.mapServiceClient.thrift.modules.Contact> getSortedContacts(final List<ru.cyneza.mapServiceClient.thrift.modules.Contact> contacts, String countryPhoneCode) {
        // The sort happens in place, so the caller's list is reordered and the same list object is
        // returned.
        Collections.sort(contacts, new OrganizationThriftToolkit.ContactComporator());
        for (ru.cyneza.mapServiceClient.thrift.modules.Contact contact : contacts) {
            contact = OrganizationThriftToolkit.formatContact(contact, countryPhoneCode);
        }
        return contacts;
    }

    public List<ru.cyneza.mapServiceClient.thrift.modules.Contact> getHtmlContacts(final List<ru.cyneza.mapServiceClient.thrift.modules.Contact> orgContacts, String countryPhoneCode) {
        // Each contact's value is overwritten with its HTML, so the list is changed in place.
        // Passing the same list through here twice would escape that HTML a second time.
        for (ru.cyneza.mapServiceClient.thrift.modules.Contact contact : orgContacts) {
            String dtype = contact.getDtype();
            String html = "";
            if ("WebPageContact".equals(dtype)) {
                // openUrl receives ONLINE, the raw address and an empty string. The resulting URL
                // is then escaped for the href.
                String url = String.format(openUrl, ONLINE, contact.getValue(), "");
                html = "<a class='c_site' href='" + escapeHtml(url) + "' target='_blank'>" + escapeHtml(contact.getValue()) + "</a>";
            } else if ("EmailContact".equals(dtype)) {
                html = "<a class='c_email' href='mailto:" + escapeHtml(contact.getValue()) + "' target='_blank'>" + escapeHtml(contact.getValue()) + "</a>";
            } else if ("PSTNPhoneContact".equals(dtype) || "FaxContact".equals(dtype)) {
                html = "<div class='" + getContactHtmlClass(contact) + "'>";
                if (contact.getPhoneCode() != null && !contact.getPhoneCode().isEmpty()) {
                    // Example: phone code "383", value "123456", country code "+7" and an empty
                    // comment give a div of class c_phone. It holds a c_phone_code span with the
                    // text "+7 (383)", followed by 123456.
                    html += "<span class='c_phone_code'>" + countryPhoneCode + " (" + escapeHtml(contact.getPhoneCode()) + ")</span>";
                }
                html += escapeHtml(contact.getValue());
                // The comment span is added whenever the comment is not empty.
                if (!"".equals(contact.getComment())) {
                    html += "<span class='c_comment'>" + escapeHtml(contact.getComment()) + "</span>";
                }
                html += "</div>";
            } else {
                // Mobile, ICQ, Skype, Jabber and any other dtype land here. An unknown dtype
                // yields an empty class attribute.
                html = "<div class='" + getContactHtmlClass(contact) + "'>" + escapeHtml(contact.getValue());
                if (!"".equals(contact.getComment())) {
                    html += "<span class='c_comment'>" + escapeHtml(contact.getComment()) + "</span>";
                }
                html += "</div>";
            }
            contact.setValue(html);
        }
        return orgContacts;
    }

    /**
     * Escapes the five HTML-significant characters. The single quote is included because every
     * attribute built here is quoted with single quotes. For example "a<b" becomes "a&lt;b", and
     * null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getContactHtmlClass(ru.cyneza.mapServiceClient.thrift.modules.Contact contact) {
        // Generic, landline and mobile phones all share the c_phone class.
        if ("PSTNPhoneContact".equals(contact.getDtype())) {
            return "c_phone";
        } else if ("PhoneContact".equals(contact.getDtype())) {
            return "c_phone";
        } else if ("MobilePhoneContact".equals(contact.getDtype())) {
            return "c_phone";
        } else if ("FaxContact".equals(contact.getDtype())) {
            return "c_fax";
        } else if ("ICQContact".equals(contact.getDtype())) {
            return "c_icq";
        } else if ("SkypeContact".equals(contact.getDtype())) {
            return "c_skype";
        } else if ("JabberContact".equals(contact.getDtype())) {
            return "c_jabber";
        } else {
            return "";
        }

    }

    /**
     * Returns url from root of application
     * @param path relative path
     * @return
     */
    public String url(String path) {
        // Joins the server-with-context base and the given path, using '/' as the separator.
        return IO.combinePaths(pathHelper.getServerWithContext(), path, '/');
    }

    public String generateReviewURL(long organizationId) {
        // Plain concatenation: a reviewURL of "R" and an id of 15 give "R15".
        return reviewURL + organizationId;
    }

    public void setReviewURL(String reviewURL) {
        this.reviewURL = reviewURL;
    }

    public String getReviewURL() {
        return reviewURL;
    }

    public void setPathHelper(PathHelper pathHelper) {
        this.pathHelper = pathHelper;
    }

    public PathHelper getPathHelper() {
        return pathHelper;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
}
