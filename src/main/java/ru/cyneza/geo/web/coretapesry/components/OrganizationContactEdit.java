/*
 * Edits an Organization's contacts in the browser and writes them back. getContactsList turns the
 * organization's contacts into an escaped JSON string for the page script. setContactsList takes
 * the edited string back, unescapes it and builds a concrete Contact subclass for each entry
 * through CONTACT_TYPES. It then replaces the organization's whole contact list. Two event
 * handlers, SelectTown and townsPhoneCodeUpdate, answer town lookups and phone-code queries as
 * JSON; their links come from the matching URL getters. The contact and contactMask fields are set
 * only through their generated accessors, so the getters that read them assume those fields were
 * set first.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Request;

import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.ContactMask;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.FaxContact;
import ru.cyneza.geo.models.contact.ICQContact;
import ru.cyneza.geo.models.contact.JabberContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.SipPhoneContact;
import ru.cyneza.geo.models.contact.SkypeContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.utils.JsonUtils;
import ru.cyneza.geo.web.coretapesry.JSONStreamResponse;
import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;

@IncludeJavaScriptLibrary({"classpath:js/organizationContactEdit.js", "classpath:js/zeroClipboard/ZeroClipboard.min.js",  "classpath:js/underscore-min.js", "classpath:js/templateManager.js"})
@IncludeStylesheet("classpath:portal/css/callmanagerContact.css")
public class OrganizationContactEdit extends LocalizedPageImpl {

    // Keys are lowercased simple class names, so PSTNPhoneContact is stored under
    // "pstnphonecontact"; lookups lowercase the incoming type to match.
    private static final Map<String, Class<? extends Contact>> CONTACT_TYPES = new HashMap<String, Class<? extends Contact>>();

    static {
        CONTACT_TYPES.put(PSTNPhoneContact.class.getSimpleName().toLowerCase(), PSTNPhoneContact.class);
        CONTACT_TYPES.put(MobilePhoneContact.class.getSimpleName().toLowerCase(), MobilePhoneContact.class);
        CONTACT_TYPES.put(SipPhoneContact.class.getSimpleName().toLowerCase(), SipPhoneContact.class);
        CONTACT_TYPES.put(SkypeContact.class.getSimpleName().toLowerCase(), SkypeContact.class);
        CONTACT_TYPES.put(WebPageContact.class.getSimpleName().toLowerCase(), WebPageContact.class);
        CONTACT_TYPES.put(FaxContact.class.getSimpleName().toLowerCase(), FaxContact.class);
        CONTACT_TYPES.put(EmailContact.class.getSimpleName().toLowerCase(), EmailContact.class);
        CONTACT_TYPES.put(JabberContact.class.getSimpleName().toLowerCase(), JabberContact.class);
        CONTACT_TYPES.put(ICQContact.class.getSimpleName().toLowerCase(), ICQContact.class);
    }

    // Holds one entry of the JSON array exchanged with the page; its property names match the keys
    // written by getContactsList, so JsonUtils.parseArray can fill it.
    private static class JSONContact {

        private Long id;
        private String value;
        private String comment;
        private String type;
        private Long townId; // ID города
        private Long maskId; // ID маски

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Long getTownId() {
            return townId;
        }

        public void setTownId(Long townId) {
            this.townId = townId;
        }

        public Long getMaskId() {
            return maskId;
        }

        public void setMaskId(Long maskId) {
            this.maskId = maskId;
        }
    }

    // The organization being edited; setContactsList replaces its contact list with the parsed
    // entries.
    @Parameter(required = true, allowNull = false, principal = true, autoconnect = true)
    private Organization value;

    // May be null; it is only the second fallback when the organization has no building.
    @Parameter(required = true, allowNull = true, principal = true, autoconnect = true)
    private Town town;

    @Parameter(required = true, allowNull = false, principal = true, autoconnect = true)
    private RSBranch rsbranch;

    @Inject
    private DaoManager daoManager;

    @Property
    private Contact contact;

    @Property
    private ContactMask contactMask;

    @Inject
    private ComponentResources resources;

    @Inject
    private Request request;

    public List<Contact> getContacts() {
        return value.getContacts();
    }

    // Reads the current contact field, so it must be set before the call.
    public boolean isCustomPhoneCode() {
        return contact.getTown() != null;
    }

    public boolean isCustomPhoneMask() {
        return contact.getMask() != null;
    }

    public String getPhoneContactMaskRegex() {
        if(isCustomPhoneMask()) {
            // escapeJava doubles backslashes so the regex survives inside a script string literal;
            // \d becomes \\d.
            return StringEscapeUtils.escapeJava(contact.getMask().getRegex());
        }
        return "";
    }

    /**
     * Возвращает телефонный код страны для организации.
     * @return Телефонный код страны.
     */
    public String getCountryPhoneCode() {
        // The town is resolved in priority order: the building's street town, then the town
        // parameter, then the branch's main town. A building without a street yields null and does
        // not fall through to the later sources.
        Town town = null;

        if (value.getBuilding() != null) {
            town = getTownInBuilding(value.getBuilding());
        } else if (this.town != null) {
            town = this.town;
        } else if (rsbranch != null) {
            town = rsbranch.getMainTown();
        }

        // Any missing link in town, region, country or phone code yields an empty string.
        if (town != null && town.getRegion() != null && town.getRegion().getCountry() != null
                && town.getRegion().getCountry().getPhoneCode() != null) {
            return town.getRegion().getCountry().getPhoneCode();
        }
        return "";
    }

    public String getContactsList() {
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : getContacts()) {
            JSONObject object = new JSONObject();
            object.put("id", contact.getId());
            object.put("value", contact.getValue());
            object.put("comment", contact.getComment());
            // The type is the unlowercased simple class name, for example "SkypeContact";
            // parseContact lowercases it to find the class.
            object.put("type", contact.getClass().getSimpleName());
            object.put("townId", contact.getTown() == null ? null : contact.getTown().getId());
            object.put("maskId", contact.getMask() == null ? null : contact.getMask().getId());
            jsonArray.put(object);
        }

        // The whole array is escaped for embedding in a script string; setContactsList reverses
        // this with unescapeJavaScript.
        return StringEscapeUtils.escapeJavaScript(jsonArray.toString());
    }

    // The one query string is matched both as a town name and as a phone code. Each result carries
    // id, code and name, and carries region only when the town has one.
    public StreamResponse onSelectTown() {
        String townNameOrPhoneCode = request.getParameter("query");
        TownDao townDao = daoManager.getDao(TownDao.class);
        List<Town> towns = townDao.findByNameOrPhoneCode(townNameOrPhoneCode, townNameOrPhoneCode);
        JSONObject result = new JSONObject();
        JSONArray townList = new JSONArray();

        for (Town t : towns) {
            JSONObject town = new JSONObject();
            town.put("id", t.getId());
            town.put("code", t.getPhoneCode());
            town.put("name", t.getFullName());
            if (t.getRegion() != null) {
                town.put("region", t.getRegion().getName());
            }

            townList.put(town);
        }

        result.put("towns", townList);

        return new JSONStreamResponse(result);
    }

    public String getSelectTownUrl() {
        return resources.createEventLink("SelectTown").toString();
    }

    public void setContactsList(String contacts) {
        // The input must be in the escaped form produced by getContactsList.
        JSONArray jsonArray = new JSONArray(StringEscapeUtils.unescapeJavaScript(contacts));
        JSONContact[] jsonContacts = JsonUtils.parseArray(jsonArray, JSONContact.class);
        // The contact list is replaced as a whole; entries with an empty value are dropped.
        value.setContacts(parseContacts(jsonContacts));
    }

    private List<Contact> parseContacts(JSONContact[] jsonContacts) {
        List<Contact> result = new ArrayList<Contact>(jsonContacts.length);
        for (int i = 0; i < jsonContacts.length; i++) {

            // The array index becomes the order rate, counting dropped entries, so entries A,
            // blank, C get rates 0 and 2.
            Contact c = parseContact(jsonContacts[i], i);
            if (c != null) {
                result.add(c);
            }
        }
        return result;
    }

    private Contact parseContact(JSONContact jc, int orderRate) {

        // The type must be one of the CONTACT_TYPES keys, ignoring case, since it is resolved
        // before the value is checked.
        Contact result = getEmptyContactWithType(jc.getType());

        String comment = "";
        String value = "";

        if (!StringUtils.isEmpty(jc.getComment())) {
            comment = jc.getComment().trim();
        }

        // Empty or null values give null, so the entry is dropped. The check runs before trimming,
        // so a value of only spaces passes and is stored as an empty string.
        if (!StringUtils.isEmpty(jc.getValue())) {

            value = jc.getValue().trim();

            // The id is copied as sent and stays null when the JSON carries none.
            result.setId(jc.getId());
            result.setOrderRate(orderRate);
            result.setComment(comment);
            result.setValue(value);
            result.setOrganization(this.value);

            if (jc.getTownId() != null) {
                // The town and mask are loaded by id through the generic DAO; the contact receives
                // whatever findById returns.
                Town town = daoManager.getGenericDao().findById(Town.class, jc.getTownId());
                result.setTown(town);
            }
            if (jc.getMaskId() != null) {
                ContactMask mask = daoManager.getGenericDao().findById(ContactMask.class, jc.getMaskId());
                result.setMask(mask);
            }
        } else {
            return null;
        }

        return result;
    }

    // Uses the same town resolution chain as getCountryPhoneCode, but returns the town's own phone
    // code.
    public String getPhoneCode() {
        Town town = null;

        if (value.getBuilding() != null) {
            town = getTownInBuilding(value.getBuilding());
        } else if (this.town != null) {
            town = this.town;
        } else if (rsbranch != null) {
            town = rsbranch.getMainTown();
        }

        if (town != null && town.getPhoneCode() != null) {
            return town.getPhoneCode();
        }
        return "";
    }

    private Town getTownInBuilding(Building building) {
        if (building != null && building.getStreet() != null) {
            return building.getStreet().getTown();
        }
        return null;
    }

    public StreamResponse onTownsPhoneCodeUpdate() {
        JSONObject jsonResult = new JSONObject();
        String townId = request.getParameter("townId");

        // A missing or empty townId, an unknown town or a town without a phone code all give an
        // empty JSON object; a non-numeric id throws NumberFormatException from parseLong.
        if (StringUtils.isEmpty(townId)) {
            return new JSONStreamResponse(jsonResult);
        }
        Town town = daoManager.getGenericDao().findById(Town.class, Long.parseLong(townId));
        if (town != null && !StringUtils.isEmpty(town.getPhoneCode())) {
            jsonResult.put("phoneCode", town.getPhoneCode());

            return new JSONStreamResponse(jsonResult);
        }
        return new JSONStreamResponse(jsonResult);
    }

    public String getTownPhoneCodeUpdateUrl() {
        return resources.createEventLink("townsPhoneCodeUpdate").toString();
    }

    private Contact getEmptyContactWithType(String contactType) {
        Contact result = null;
        // The looked-up class is created through its no-argument constructor; instantiation and
        // access failures are rethrown as RuntimeException.
        Class<? extends Contact> clazz = CONTACT_TYPES.get(contactType.toLowerCase());

        try {
            result = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Parsing error:" + e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Parsing error:" + e);
        }

        return result;
    }

    public List<ContactMask> getContactMasks() {
        // Every mask is loaded on each call.
        return daoManager.getGenericDao().findAll(ContactMask.class);
    }

    public String getRegexContactMask() {
        // Reads the current contactMask field, so it must be set first; the regex is escaped the
        // same way as in getPhoneContactMaskRegex.
        return StringEscapeUtils.escapeJava(contactMask.getRegex());
    }

    public String getEscapeContactComment() {
        // A null comment becomes an empty string; otherwise it is escaped for a script string.
        if (contact.getComment() != null) {
            return StringEscapeUtils.escapeJavaScript(contact.getComment());
        }
        return "";
    }
}
