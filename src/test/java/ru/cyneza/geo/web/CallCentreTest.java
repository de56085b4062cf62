/*
 * Runs the portal web application in an embedded Jetty server on a free loopback port and reads
 * its Tapestry registry to reach the same EntityManagerFactory and configuration. It also starts a
 * MapApiServer on the default host given in paths.mapApiServers. start writes one set of rows, all
 * named with this run's UNIQUE suffix, and logs in as an admin operator to get a JSESSIONID
 * cookie; get and submit send that cookie on every request. The tests read the editing pages,
 * follow the URLs those pages carry in data attributes and form actions, and check both the JSON
 * replies and the rows stored afterwards.
 */
package ru.cyneza.geo.web;

import ru.cyneza.geo.models.organization.BranchesStatisticService;
import com.caucho.hessian.client.HessianProxyFactory;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;
import ru.cyneza.geo.update.server.UpdateServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.TapestryFilter;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.FormContentProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.HttpCookieStore;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.BasicRoles;
import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.ContactMask;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.mapServiceClient.map.service.impl.ThriftHosts;
import ru.cyneza.mapServiceClient.server.MapApiServer;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * The call centre's jobs on the running portal (its web.xml in Jetty on 127.0.0.1), with the map
 * API server stand-in and the update server at the addresses the settings give.
 */
public class CallCentreTest {

    /**
     * The current time in base 36, appended to names so this run's rows differ from earlier runs'
     * and the searches below match only them.
     */
    private static final String UNIQUE = Long.toString(System.currentTimeMillis(), 36);

    private static Server server;
    private static HttpClient client;
    private static String base;
    private static EntityManagerFactory emf;
    private static MapApiServer mapApi;
    /**
     * The name=value part of the session cookie from the login reply, sent as a Cookie header. It
     * stays null if the login set no session cookie.
     */
    private static String session;
    private static Town town;
    private static Street street;
    private static Building building;
    private static Organization organization;
    private static Tag tag;
    private static Tag otherTag;
    private static Card card;
    private static ContactMask mask;
    private static RSBranch branch;
    /**
     * A branch created with no towns; the collection editor test edits it.
     */
    private static RSBranch editable;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets Jetty pick a free port; the port is read back from getURI after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext portal = new WebAppContext("src/main/webapp", "/portal");
        // The webapp loads classes from the test's own classpath first.
        portal.setParentLoaderPriority(true);
        // A failed startup makes server.start throw, so a broken portal fails the whole class at
        // once.
        portal.setThrowUnavailableOnStartupException(true);
        server.setHandler(portal);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort();
        // The portal's Tapestry registry, stored under this servlet-context attribute; it gives
        // access to the portal's own services.
        Registry registry = (Registry) portal.getServletContext().getAttribute(TapestryFilter.REGISTRY_CONTEXT_NAME);
        emf = registry.getService(EntityManagerFactory.class);
        ThriftHosts hosts = registry.getService(Configuration.class).getBean(ThriftHosts.class, "paths.mapApiServers");
        // The map API server works over the same EntityManagerFactory, so the portal's map
        // searches see the rows written below.
        mapApi = new MapApiServer(emf, hosts.getHosts().get(ThriftHosts.DEFAULT));
        mapApi.start();

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // getSingleResult throws unless exactly one WebTown has key nvkz, so the database must
        // already contain it.
        WebTown webTown = (WebTown) em.createQuery("from WebTown where key = 'nvkz'").getSingleResult();
        // The branch of the start page's town (the one a former run made, if any).
        List<?> branches = em.createQuery("from RSBranch where mainTown = :town order by id")
                .setParameter("town", webTown.getTown()).getResultList();
        // A branch found here was loaded by this EntityManager and is already managed, so persist
        // leaves it as it is and the changed fields are written on commit.
        branch = branches.isEmpty() ? new RSBranch() : (RSBranch) branches.get(0);
        branch.setName("Branch " + UNIQUE);
        branch.setMainTown(webTown.getTown());
        branch.setTowns(new ArrayList<Town>(Arrays.asList(webTown.getTown())));
        em.persist(branch);
        editable = new RSBranch();
        editable.setName("Edited " + UNIQUE);
        em.persist(editable);
        town = new Town();
        town.setName("Zatown" + UNIQUE);
        town.setPhoneCode("3843");
        em.persist(town);
        street = new Street();
        street.setName("Zastreet" + UNIQUE);
        street.setTown(town);
        em.persist(street);
        building = new Building();
        building.setNumber("7");
        building.setStreet(street);
        building.setTown(town);
        em.persist(building);
        AbstractOrganization company = new AbstractOrganization();
        company.setName("Zaorg" + UNIQUE);
        // The organization belongs to branch, whose id the tags test sends as currentRSBranchId.
        company.setRsBranch(branch);
        em.persist(company);
        organization = new Organization();
        organization.setAbstractOrganization(company);
        organization.setOrganizationTags(new ArrayList<OrganizationTag>());
        em.persist(organization);
        // Flushing puts the organization's row in the database before the bulk update, which
        // writes the name column directly and bypasses the persistence context.
        em.flush();
        em.createQuery("update Organization set name = :name where id = :id").setParameter("name", "Zaorg" + UNIQUE)
                .setParameter("id", organization.getId()).executeUpdate();
        tag = tag(em, "Zatag" + UNIQUE);
        otherTag = tag(em, "Zbtag" + UNIQUE);
        OrganizationTag link = new OrganizationTag();
        link.setOrganization(organization);
        link.setTag(tag);
        em.persist(link);
        card = new Card();
        card.setName("Visa " + UNIQUE);
        em.persist(card);
        mask = new ContactMask();
        // Two groups of two digits each; the card test links its phone contact to this mask.
        mask.setRegex("(\\d{2})(\\d{2})");
        em.persist(mask);
        Role admin = new Role();
        admin.setName(BasicRoles.ADMIN.getKey());
        em.persist(admin);
        User user = new User();
        user.setLogin("operator-" + UNIQUE);
        // The stored password is the hash the security realm computes from the login and secret;
        // the login below sends the plain secret.
        user.setPassword(DaoRealmTapestrySecurity.generateHash("operator-" + UNIQUE, "secret"));
        user.setRoles(Collections.singletonList(admin));
        em.persist(user);
        em.getTransaction().commit();
        em.close();

        client = new HttpClient();
        // No redirects are followed and no cookies are kept, so tests see 302 replies and the
        // session travels only in the header that get and submit add.
        client.setFollowRedirects(false);
        client.setCookieStore(new HttpCookieStore.Empty());
        client.start();
        // The login is sent as an Ajax request to the index page's login form event.
        ContentResponse login = client.newRequest(base + "/portal/index.loginform:dologin")
                .header("X-Requested-With", "XMLHttpRequest").param("login", "operator-" + UNIQUE)
                .param("password", "secret").send();
        // Keeps only the name=value part of the JSESSIONID cookie, up to its first semicolon.
        for (String cookie : login.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                session = cookie.substring(0, cookie.indexOf(';'));
            }
        }
    }

    /**
     * Persists in the caller's transaction; the caller commits.
     */
    private static Tag tag(EntityManager em, String name) {
        Tag result = new Tag();
        result.setName(name);
        em.persist(result);
        return result;
    }

    @AfterClass
    public static void stop() throws Exception {
        // Each part is checked for null, so a start that failed partway can still shut down
        // whatever did start.
        if (client != null) {
            client.stop();
        }
        if (mapApi != null) {
            mapApi.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Takes either a path under base or a full URL, undoes the &amp; escaping of URLs copied out
     * of HTML, and adds the session cookie and the XMLHttpRequest header.
     */
    private static Request get(String path) {
        String url = path.startsWith("http") ? path : base + path;
        return client.newRequest(url.replace("&amp;", "&")).header("Cookie", session)
                .header("X-Requested-With", "XMLHttpRequest");
    }

    private static JSONObject json(Request request) throws Exception {
        ContentResponse response = request.send();
        // Fails with the body as the message unless the status is 200, then parses the body as a
        // JSON object.
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return new JSONObject(response.getContentAsString());
    }

    private static String attribute(String html, String name) {
        // Finds the first name="..." in html; the value cannot contain a quote, and &amp; and
        // &quot; are unescaped. name is used inside a regex, so it must hold no regex
        // metacharacters.
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(html);
        assertTrue(name + " in " + html, matcher.find());
        return matcher.group(1).replace("&amp;", "&").replace("&quot;", "\"");
    }

    /** An attribute of the element whose start tag holds the marker. */
    private static String attribute(String html, String marker, String name) {
        int at = html.indexOf(marker);
        assertTrue(marker + " in " + html, at >= 0);
        // Cuts html from the last < before the marker to the next >, which is the start tag
        // holding the marker. For example, the marker underscore-min.js with name src gives that
        // script tag's src.
        return attribute(html.substring(html.lastIndexOf('<', at), html.indexOf('>', at)), name);
    }

    /** Submits the form as the page rendered it, with the given values put in. */
    private static ContentResponse submit(String html, String formId, Map<String, String> values, String... extra)
            throws Exception {
        // Finds the form by its id. Every named input keeps its rendered value, unescaped, or an
        // empty string if it has none; a checkbox is kept only when it is checked.
        int start = html.indexOf("id=\"" + formId + "\"");
        String form = html.substring(html.lastIndexOf("<form", start), html.indexOf("</form>", start));
        Fields fields = new Fields();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(form);
        while (input.find()) {
            String tag = input.group(1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(tag);
            Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(tag);
            if (name.find() && (!tag.contains("type=\"checkbox\"") || tag.contains("checked"))) {
                fields.add(name.group(1), value.find() ? value.group(1).replace("&quot;", "\"").replace("&amp;", "&") : "");
            }
        }
        Matcher textarea = Pattern.compile("<textarea[^>]*name=\"([^\"]*)\"[^>]*>([^<]*)</textarea>").matcher(form);
        while (textarea.find()) {
            // A textarea's text replaces any field with the same name.
            fields.put(textarea.group(1), textarea.group(2));
        }
        // values then replace fields by name, and a null value removes the field. extra pairs are
        // added without replacing anything, so a name can repeat, as the collection editor needs.
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getValue() == null) {
                fields.remove(value.getKey());
            } else {
                fields.put(value.getKey(), value.getValue());
            }
        }
        for (int i = 0; i < extra.length; i += 2) {
            fields.add(extra[i], extra[i + 1]);
        }
        // Posts to the form's own action with the session cookie and returns the reply without
        // following a redirect.
        return client.POST(base + attribute(form, "action")).header("Cookie", session)
                .content(new FormContentProvider(fields)).send();
    }

    /** The row as stored now, with its links readable (the EntityManager stays open). */
    private static <T> T find(Class<T> type, Long id) {
        // Each call opens a new EntityManager, so it reads what the portal has committed since.
        return emf.createEntityManager().find(type, id);
    }

    @Test
    public void operatorPicksTownStreetAndBuildingAndCreatesNewOnes() throws Exception {
        String page = get("/portal/admin/editorganization/" + organization.getId()).send().getContentAsString();
        // Both scripts the page links must be served with the library builds the assertions
        // expect.
        assertTrue(get(attribute(page, "underscore-min.js", "src")).send().getContentAsString().contains("1.13.6"));
        assertTrue(get(attribute(page, "ZeroClipboard.min.js", "src")).send().getContentAsString().contains("v2.3.0"));
        // The lowercase query still finds the town named "Zatown...", so the town search ignores
        // case.
        JSONArray towns = json(get(attribute(page, "data-towns-url")).param("query", "zatown" + UNIQUE))
                .getJSONArray("suggestions");
        assertEquals(town.getId().longValue(), towns.getJSONObject(0).getLong("itemId"));
        assertEquals(town.getId().longValue(),
                json(get(attribute(page, "data-check-town-url")).param("query", town.getName())).getLong("id"));
        // A new town name with spaces around it is accepted. A name that is already taken gets an
        // answer with a message instead of a new id.
        JSONObject created = json(get(attribute(page, "data-new-town-url")).param("townName", " Zanew" + UNIQUE + " "));
        assertNotNull(find(Town.class, created.getLong("townId")));
        assertTrue(json(get(attribute(page, "data-new-town-url")).param("townName", town.getName())).has("message"));

        assertEquals(street.getId().longValue(), json(get(attribute(page, "data-streets-url"))
                .param("query", "zastreet").param("townId", town.getId().toString()))
                .getJSONArray("suggestions").getJSONObject(0).getLong("itemId"));
        assertEquals(street.getId().longValue(), json(get(attribute(page, "data-check-street-url"))
                .param("query", street.getName()).param("townId", town.getId().toString())).getLong("id"));
        // The new-street call takes the town as town_id, unlike the other calls, which use townId.
        JSONObject newStreet = json(get(attribute(page, "data-new-street-url"))
                .param("town_id", town.getId().toString()).param("streetName", "Zanewstreet"));
        assertEquals("Zanewstreet", find(Street.class, newStreet.getLong("streetId")).getName());

        assertEquals(building.getId().longValue(), json(get(attribute(page, "data-buildings-url"))
                .param("query", "7").param("streetId", street.getId().toString()))
                .getJSONArray("suggestions").getJSONObject(0).getLong("itemId"));
        assertEquals(building.getId().longValue(), json(get(attribute(page, "data-check-building-url"))
                .param("query", "7").param("streetId", street.getId().toString())).getLong("id"));
        JSONObject newBuilding = json(get(attribute(page, "data-new-building-url"))
                .param("streetId", street.getId().toString()).param("buildingName", "9a"));
        // The new building reply names its street; a second building numbered 7 on the same street
        // is refused with a message.
        assertEquals(street.getName(), newBuilding.getString("street"));
        assertTrue(json(get(attribute(page, "data-new-building-url"))
                .param("streetId", street.getId().toString()).param("buildingName", "7")).has("message"));

        // A building without a mapped geometry takes any point, and has no stored location.
        assertTrue(json(get(attribute(page, "data-hit-url")).param("lat", "53,75").param("lng", "87.1")
                .param("buildingId", building.getId().toString())).getBoolean("hitInBuilding"));
        assertFalse(json(get(attribute(page, "data-location-url")).param("buildingId", building.getId().toString()))
                .has("location"));
    }

    @Test
    public void operatorEditsTagsAndSavesTheCard() throws Exception {
        String page = get("/portal/admin/editorganization/" + organization.getId()).send().getContentAsString();
        String branchId = branch.getId().toString();
        assertTrue(page.contains(tag.getName()));
        // currentRSBranchId picks the branch whose tags are offered; for this branch, none are
        // offered.
        assertEquals(0, json(get(attribute(page, "data-possible-tags-url")).param("currentRSBranchId", branchId))
                .getJSONArray("tags").length());

        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("buildingId", building.getId().toString());
        // The office number is trimmed to 12 when saved.
        values.put("office", " 12 ");
        values.put("lat", "53.75");
        values.put("lng", "87.1");
        values.put("keyWords", "Pizza, sushi");
        // tagsList is JSON, and the tags are saved in list order, otherTag first. Each tag is
        // matched by its id; the name "x" differs from the stored name.
        values.put("tagsList", "[{\"id\":" + otherTag.getId() + ",\"name\":\"x\"},{\"id\":" + tag.getId() + "}]");
        values.put("currentSelected", "on");
        // Work hours are sent as H:MM, and 9:00 is stored as 540 minutes.
        values.put("beginWork", "9:00");
        values.put("endWork", "18:30");
        values.put("currentCardChecked", "on");
        // contactsList is JSON with escaped quotes: a phone with a town and a mask, an e-mail
        // padded with spaces, and a blank web page. The blank one is dropped and the e-mail
        // trimmed, which leaves two contacts.
        values.put("contactsList", "[{\\\"type\\\":\\\"PSTNPhoneContact\\\",\\\"value\\\":\\\"123456\\\",\\\"townId\\\":"
                + town.getId() + ",\\\"maskId\\\":" + mask.getId() + "},{\\\"type\\\":\\\"EmailContact\\\","
                + "\\\"value\\\":\\\" a@b.ru \\\",\\\"comment\\\":\\\"office\\\"},{\\\"type\\\":\\\"WebPageContact\\\","
                + "\\\"value\\\":\\\"\\\"}]");
        ContentResponse saved = submit(page, "beanEdit", values);
        // A save that succeeds answers with a redirect.
        assertEquals(302, saved.getStatus());

        Organization result = find(Organization.class, organization.getId());

        assertEquals(building.getId(), result.getBuilding().getId());
        assertEquals("12", result.getOfficeNumber());
        // Coordinates are stored in EPSG:3395 and converted back to EPSG:4326 to check the
        // latitude sent.
        assertEquals(53.75, ru.cyneza.utils.EPSGConverter.epsg3395To4326(result.getX(), result.getY())[1], 0.001);
        // "Pizza, sushi" is split into two keywords.
        assertEquals(2, result.getKeywords().size());
        assertEquals(Arrays.asList(otherTag.getId(), tag.getId()),
                Arrays.asList(result.getTags().get(0).getId(), result.getTags().get(1).getId()));
        assertEquals(1, result.getWorkDays().size());
        assertEquals(Integer.valueOf(9 * 60), result.getWorkDays().get(0).getWorkTimes().getBeginWork());
        assertEquals(2, result.getContacts().size());
        Contact phone = result.getContacts().get(0);
        assertTrue(phone instanceof PSTNPhoneContact);
        assertEquals(town.getId(), phone.getTown().getId());
        assertEquals(mask.getId(), phone.getMask().getId());
        assertEquals("a@b.ru", result.getContacts().get(1).getValue());

        // The saved card shows its town and mask again, and one more save keeps them.
        page = get("/portal/admin/editorganization/" + organization.getId()).send().getContentAsString();
        assertTrue(page, page.contains("Информация сохранена"));
        assertTrue(page.contains("checked"));
        assertTrue(attribute(page, "name=\"contactsList\"", "value").contains("townId"));
        // The phone edited (its id kept) and the e-mail dropped.
        String contacts = attribute(page, "name=\"contactsList\"", "value").replace("123456", "654321");
        // Keeps only the first JSON object, the phone, by cutting after the first "},{" and
        // closing the array.
        contacts = contacts.substring(0, contacts.indexOf("},{") + 1) + "]";
        assertEquals(302, submit(page, "beanEdit", Collections.singletonMap("contactsList", contacts)).getStatus());
        assertEquals(1, find(Organization.class, organization.getId()).getContacts().size());
        phone = find(Organization.class, organization.getId()).getContacts().get(0);
        assertEquals("654321", phone.getValue());
        assertEquals(mask.getId(), phone.getMask().getId());
        assertEquals(town.getId(), phone.getTown().getId());
        EntityManager em = emf.createEntityManager();
        // Exactly one card is linked to the organization, as currentCardChecked was on.
        List<?> cards = em.createQuery("select c.id from OrganizationCards o join o.cards c where o.organization.id = :id")
                .setParameter("id", organization.getId()).getResultList();
        em.close();
        assertEquals(1, cards.size());
    }

    @Test
    public void tagsManagerRemovesATagFromTheOrganization() throws Exception {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Tag removable = tag(em, "Zctag" + UNIQUE);
        OrganizationTag row = new OrganizationTag();
        row.setOrganization(em.find(Organization.class, organization.getId()));
        row.setTag(removable);
        em.persist(row);
        em.getTransaction().commit();
        em.close();
        String page = get("/portal/admin/editorganization/" + organization.getId()).send().getContentAsString();
        // The page links the removal of each tag with a path holding removetag/<organization
        // id>/<tag id>.
        Matcher link = Pattern.compile("href=\"([^\"]*removetag/" + organization.getId() + "/" + removable.getId()
                + "[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        // The link is followed with only the session cookie; a redirect means the removal is done.
        assertEquals(302, client.newRequest(base + link.group(1).replace("&amp;", "&")).header("Cookie", session).send()
                .getStatus());
        // After the removal the tag belongs to no organization.
        assertTrue(find(Tag.class, removable.getId()).getOrganizations().isEmpty());
    }

    @Test
    public void collectionEditorAndAutocompleterRoundTrip() throws Exception {
        String page = get("/portal/admin/editbranch/" + editable.getId()).send().getContentAsString();
        String autocompleter = attribute(page, "bean-autocompleter-text", "data-url");
        JSONObject found = json(get(autocompleter).param("query", "zatown" + UNIQUE).param("currentRequestId", "7"));
        // The reply gives back currentRequestId as requestId.
        assertEquals(7, found.getLong("requestId"));
        assertEquals(town.getId().toString(), found.getJSONArray("items").getJSONObject(0).getString("id"));
        // The same call without the XMLHttpRequest header answers 501.
        assertEquals(501, client.newRequest(base + autocompleter).header("Cookie", session)
                .param("query", "z")
                .param("currentRequestId", "1").send().getStatus());

        // The form field name the collection editor uses for its items.
        String collection = attribute(page, "class=\"collection-editor\"", "data-name");
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("mainTown", town.getId().toString());
        // The collection field name is sent twice, once per town, so the branch is saved with both
        // towns.
        assertEquals(302, submit(page, "beanEdit", values, collection, town.getId().toString(),
                collection, branch.getMainTown().getId().toString()).getStatus());
        RSBranch saved = find(RSBranch.class, editable.getId());
        assertEquals(town.getId(), saved.getMainTown().getId());
        assertEquals(new java.util.HashSet<Long>(Arrays.asList(town.getId(), branch.getMainTown().getId())),
                new java.util.HashSet<Long>(Arrays.asList(saved.getTowns().get(0).getId(), saved.getTowns().get(1).getId())));

        // A form error is shown on the page and nothing is lost from the branch.
        page = get("/portal/admin/editbranch/" + editable.getId()).send().getContentAsString();
        assertTrue(page.contains(town.getName()));
        // Removing a town saves the branch without it.
        assertEquals(302, submit(page, "beanEdit", Collections.<String, String>singletonMap(collection, null),
                collection, town.getId().toString()).getStatus());
        assertEquals(1, find(RSBranch.class, editable.getId()).getTowns().size());
        // An empty name is invalid. The reply is not checked; only the page rendered next is.
        values.put("name", "");
        submit(page, "beanEdit", values);
        page = get("/portal/admin/editbranch/" + editable.getId()).send().getContentAsString();
        assertTrue(page, page.contains("class=\"form-error\""));
    }

    @Test
    public void mapSearchCompletesFromTheMapApi() throws Exception {
        String page = get("/portal/").send().getContentAsString();
        String url = attribute(page, "map-search-input", "data-url");
        // A short query gives mixed suggestions, which must include item types 1, 2 and 4.
        JSONArray all = json(get(url).param("query", "za")).getJSONArray("suggestions");
        List<Long> types = new ArrayList<Long>();
        for (int i = 0; i < all.length(); i++) {
            types.add(all.getJSONObject(i).getLong("itemType"));
        }
        assertTrue(types.toString(), types.contains(1L) && types.contains(2L) && types.contains(4L));
        // searchModel towns narrows the results to towns, so the unique town name gives exactly
        // one suggestion.
        JSONArray towns = json(get(url).param("query", "zatown" + UNIQUE).param("searchModel", "towns"))
                .getJSONArray("suggestions");
        assertEquals(1, towns.length());
        assertEquals(town.getName(), towns.getJSONObject(0).getString("completeText"));
        // An empty query gives no suggestions.
        assertEquals(0, json(get(url).param("query", "")).getJSONArray("suggestions").length());
    }

    @Test
    public void mainPageSearchRedirectsAndShowsBranchStatistics() throws Exception {
        String page = get("/portal/").send().getContentAsString();
        assertFalse("no update server, no statistics", page.contains("branch-statistic"));
        // Posts the search text to the main page search form's action without following the
        // redirect.
        ContentResponse search = client.POST(base + attribute(page, "mainpagesearchcomponent:search", "action"))
                .param("searchText", "pizza hut").send();
        assertEquals(302, search.getStatus());
        // The redirect carries the text form-encoded, with its space turned into +.
        assertEquals(base + "/portal/search?text=pizza+hut", search.getHeaders().get("Location"));
        assertEquals(200, get(search.getHeaders().get("Location")).send().getStatus());
        // The search page lists what the map API completes the text with.
        page = get("/portal/search?text=zaorg" + UNIQUE).send().getContentAsString();
        assertTrue(page, page.contains("<li>Zaorg" + UNIQUE + "</li>"));

        // The update server at paths.webservices_url, over the portal's database.
        System.setProperty(ConfigurationModule.APPLICATION_NAME, "portal");
        UpdateServer updateServer;
        try {
            updateServer = UpdateServer.create("127.0.0.1", 8090);
        } finally {
            System.clearProperty(ConfigurationModule.APPLICATION_NAME);
        }
        updateServer.start();
        // The update server is stopped in finally, even when an assertion fails.
        try {
            // The first call builds the server's queries, longer than the portal waits for an answer.
            ((BranchesStatisticService) new HessianProxyFactory().create(BranchesStatisticService.class,
                    "http://127.0.0.1:8090/BranchesStatisticService")).getStatisticForBranch(branch.getId());
            page = get("/portal/").send().getContentAsString();
            // With the update server answering, the main page now shows the branch statistics
            // list.
            assertTrue(page, page.contains("<ul class=\"branch-statistic\">"));
        } finally {
            updateServer.stop();
        }
    }
}
