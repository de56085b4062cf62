/*
 * Drives the running portal, whose server and database come from PortalServicesTestBase, over HTTP
 * with a Jetty client of its own. Each test persists entities directly, fetches a page, follows
 * the links, forms and JSON endpoints it finds there, and then reads the database again to see
 * what the page changed. The client follows no redirects and keeps no cookies; a session travels
 * as an explicit Cookie header from login or sessionCookie. Relative links are resolved against
 * lastPage, which request updates for absolute paths, so a link must be followed after the page it
 * came from and before the next absolute request.
 */
package ru.cyneza.geo.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import org.apache.tapestry5.json.JSONObject;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.client.util.MultiPartContentProvider;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.util.HttpCookieStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.PortalLayoutPosition;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.TreeNavigationItem;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.comments.ThemeComments;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.social.CommentComplaint;
import ru.cyneza.geo.models.social.Photo;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.geo.playbill.models.SimplePlace;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.portal.PortalServicesTestBase;
import ru.cyneza.geo.web.coretapesry.services.CoreKaptchaProducer;
import ru.cyneza.news.models.Tiding;
import ru.cyneza.realm.DaoRealmTapestrySecurity;

/**
 * The content components of the "ct" library on the running portal's pages: CMS fragments, SSI,
 * news icons, breadcrumbs, the comment tree, the photo carousel and votes, the image editors and
 * ct/imageview.
 */
public class PortalContentTest extends PortalServicesTestBase {

    /**
     * One client is shared by every test; it is started once before them and stopped after them.
     */
    private static HttpClient client;

    /** The address of the page read last; the links in it are relative to it. */
    private static URI lastPage;

    @BeforeClass
    public static void startClient() throws Exception {
        client = new HttpClient();
        client.setFollowRedirects(false);
        client.setCookieStore(new HttpCookieStore.Empty());
        client.start();
    }

    @AfterClass
    public static void stopClient() throws Exception {
        if (client != null) {
            client.stop();
        }
    }

    /**
     * A path starting with "/" is joined to base and becomes lastPage; any other path is resolved
     * against lastPage, e.g. "a/b" after "/portal/comments/7" becomes base +
     * "/portal/comments/a/b". A null session adds no Cookie header.
     */
    private static Request request(String path, String session) {
        if (path.startsWith("/")) {
            lastPage = URI.create(base + path);
        }
        Request request = client.newRequest(lastPage.resolve(path));
        if (session != null) {
            request.header("Cookie", session);
        }
        return request;
    }

    /**
     * The body is the failure message, so a page that does not answer 200 shows its error output.
     */
    private static String page(String path, String session) throws Exception {
        ContentResponse response = request(path, session).send();
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    /**
     * The response body must be JSON; an HTML error page fails in parsing instead of in a later
     * assertion.
     */
    private static JSONObject json(Request request) throws Exception {
        return new JSONObject(request.send().getContentAsString());
    }

    /** The value of the first attribute name="..." in the page, unescaped. */
    private static String attribute(String page, String name) {
        // The leading space keeps "href" from matching inside "data-href"; only &amp; is unescaped
        // and every other entity stays as written.
        Matcher matcher = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(page);
        assertTrue(name, matcher.find());
        return matcher.group(1).replace("&amp;", "&");
    }

    /** The link of the first element with that class. */
    private static String link(String page, String cssClass) {
        // Matches only a class attribute exactly equal to cssClass, not one of several classes,
        // and cssClass goes into the regex unquoted.
        Matcher matcher = Pattern.compile("<a [^>]*class=\"" + cssClass + "\"[^>]*>").matcher(page);
        assertTrue(cssClass, matcher.find());
        return attribute(matcher.group(), "href");
    }

    /** A user who logs in with password "secret"; returns the session cookie. */
    private static String login(String login) throws Exception {
        // Each call persists a new user with no roles, so callers pass a unique login.
        User user = new User();
        user.setLogin(login);
        user.setPassword(DaoRealmTapestrySecurity.generateHash(login, "secret"));
        user.setRoles(Collections.emptyList());
        persist(user);
        ContentResponse response = request("/portal/index.loginform:dologin", null)
                .header("X-Requested-With", "XMLHttpRequest").param("login", login).param("password", "secret").send();
        assertTrue(response.getContentAsString().contains("success"));
        return sessionCookie(response);
    }

    /**
     * Returns the "JSESSIONID=value" part, or null when the response started no session.
     */
    private static String sessionCookie(ContentResponse response) {
        for (String cookie : response.getHeaders().getValuesList("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                return cookie.substring(0, cookie.indexOf(';'));
            }
        }
        return null;
    }

    /**
     * Opens a fresh EntityManager on every call, so the read shows what the server committed
     * rather than a copy held by an earlier manager.
     */
    private static <T> T find(Class<T> clazz, Object id) {
        EntityManager em = entityManager();
        try {
            return em.find(clazz, id);
        } finally {
            em.close();
        }
    }

    /**
     * The JPQL must take exactly one :id parameter and return a single count, which arrives as a
     * Long.
     */
    private static long count(String jpql, Object id) {
        EntityManager em = entityManager();
        try {
            return (Long) em.createQuery(jpql).setParameter("id", id).getSingleResult();
        } finally {
            em.close();
        }
    }

    /**
     * Draws a solid orange image of the given size and encodes it as PNG; it is package-private
     * and static so other tests can use it.
     */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * ImageIO.read returns null when no reader recognises the bytes, and the caller's getWidth
     * then throws.
     */
    private static BufferedImage image(ContentResponse response) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(response.getContent()));
    }

    /**
     * Every branch gets a new town with a unique name as both its main town and its only town.
     */
    private static RSBranch branch(String name) {
        Town town = new Town();
        town.setName(unique("town"));
        RSBranch branch = new RSBranch();
        branch.setName(name);
        branch.setMainTown(town);
        branch.setTowns(Arrays.asList(town));
        return persist(town, branch);
    }

    /**
     * Builds an unsaved PortalLayout; the tests pass null branch and page for the fragment meant
     * for all branches.
     */
    private static PortalLayout fragment(PortalLayoutPosition position, RSBranch branch, String page, String extend,
                                         String language, boolean inherited, String content) {
        PortalLayout layout = new PortalLayout();
        layout.setPosition(position);
        layout.setBranch(branch);
        layout.setPage(page);
        layout.setExtend(extend);
        layout.setLanguage(language);
        layout.setInherited(inherited);
        layout.setContent(content);
        return layout;
    }

    /**
     * Deletes the fragments left under this ident by earlier runs before creating the new
     * position, so they cannot compete with this run's fragments.
     */
    private static PortalLayoutPosition position(String ident) {
        sql("delete from portallayout where position_id in (select id from portallayoutposition where ident = ?1)", ident);
        PortalLayoutPosition position = new PortalLayoutPosition();
        position.setIdent(ident);
        position.setName(ident);
        return persist(position);
    }

    @Test
    public void fragmentsByIdentPageBranchAndLocale() throws Exception {
        RSBranch kemerovo = branch("Кемерово");
        RSBranch other = branch("Другой");
        PortalLayoutPosition head = position("head");
        PortalLayoutPosition headline = position("headline");
        PortalLayoutPosition promo = position("promo");
        PortalLayoutPosition greeting = position("greeting");
        String page = "portal/fragments";
        // On the Kemerovo page the branch's own head wins over the head for all, the "wide"
        // headline shows, and the Russian promo is joined with the promo for all. The en-GB promo
        // and the "{town}" greeting are checked below.
        persist(fragment(head, null, null, null, null, false, "<b>head of all</b>"),
                fragment(head, kemerovo, page, null, null, false, "<b>head of Kemerovo</b>"),
                fragment(headline, null, page, "wide", null, false, "<b>wide head</b>"),
                // V2 joins the inherited fragments with the first one that is not.
                fragment(promo, kemerovo, page, null, "ru-RU", true, "<inject>town</inject>: <inject>weather</inject><inject>none</inject>"),
                fragment(promo, kemerovo, page, null, "en-GB", false, "in English"),
                fragment(promo, null, null, null, null, false, " — sale"),
                fragment(greeting, kemerovo, null, null, null, false, "Hello, {town}!"));

        String kemerovoPage = page("/portal/fragments/" + kemerovo.getId(), null);
        assertTrue(kemerovoPage, kemerovoPage.contains("<b>head of Kemerovo</b>"));
        assertTrue(kemerovoPage.contains("<b>wide head</b>"));
        // Traced: town injects "Кемерово", weather injects a span holding the town name, "none"
        // injects nothing, and the non-inherited " — sale" fragment follows.
        assertTrue(kemerovoPage.contains("Кемерово: <span class=\"weather\">Кемерово</span> — sale"));
        assertFalse(kemerovoPage.contains("in English"));
        assertTrue(kemerovoPage.contains("Hello, Кемерово!"));

        // Another branch gets the fragment for all, and the tag body where none is found.
        String otherPage = page("/portal/fragments/" + other.getId(), null);
        assertTrue(otherPage, otherPage.contains("<b>head of all</b>"));
        // The only greeting fragment belongs to Kemerovo, so the other branch gets the component's
        // body "Здравствуйте".
        assertTrue(otherPage.contains("<div class=\"fragment-greeting\">Здравствуйте</div>"));
    }

    @Test
    public void ssiIncludeLine() throws Exception {
        // The branch's id appears in the include line, which the page writes out as an HTML
        // comment.
        RSBranch branch = branch("SSI");
        assertTrue(page("/portal/fragments/" + branch.getId(), null)
                .contains("<!--#include virtual=\"/ssi/weather?branch=" + branch.getId() + "\"-->"));
    }

    @Test
    public void breadcrumbsOfPageAndContext() throws Exception {
        // Clears the table so that these three items form the whole tree.
        sql("delete from treenavigationitem");
        TreeNavigationItem portal = new TreeNavigationItem();
        portal.setPageName("Index");
        portal.setPageLink("");
        portal.setTitle("Портал");
        TreeNavigationItem fragments = new TreeNavigationItem();
        fragments.setParent(portal);
        fragments.setPageName("Fragments");
        fragments.setPageLink("fragments");
        fragments.setTitle("Фрагменты");
        TreeNavigationItem ofBranch = new TreeNavigationItem();
        ofBranch.setParent(fragments);
        ofBranch.setPageName("Fragments");
        // Same page name as its parent but with the context "branch", so it is the item chosen
        // when the page is opened with a branch id.
        ofBranch.setContext("branch");
        ofBranch.setTitle("Фрагменты филиала");
        persist(portal, fragments, ofBranch);

        String withContext = page("/portal/fragments/" + branch("Breadcrumbs").getId(), null);
        assertTrue(withContext, withContext.contains("<div class=\"tree-page-navigator\"><a href=\"" + base + "/portal/\">Портал</a> →"
                + "<a href=\"" + base + "/portal/fragments\">Фрагменты</a> →<span class=\"current\">Фрагменты филиала</span></div>"));
        String withoutContext = page("/portal/fragments", null);
        assertTrue(withoutContext, withoutContext.contains("<a href=\"" + base + "/portal/\">Портал</a> →<span class=\"current\">Фрагменты</span></div>"));
    }

    @Test
    public void newsIconsCountComments() throws Exception {
        Tiding tiding = new Tiding();
        tiding.setTitle("Новость");
        ThemeComments theme = new ThemeComments();
        // The tiding is persisted first so that its generated id can be set as the theme's
        // subject.
        persist(tiding);
        theme.setSubjectId(tiding.getId());
        OneComment first = new OneComment();
        first.setThemeComments(theme);
        first.setText("one");
        OneComment second = new OneComment();
        second.setThemeComments(theme);
        second.setText("two");
        persist(theme, first, second);

        String page = page("/portal/newsitem/" + tiding.getId(), null);
        // The icon shows the number of comments in the tiding's theme, here the two added above.
        assertTrue(page, page.contains("<span title=\"Комментарии\" class=\"comments\">2</span>"));
    }

    private static NewsInformation news() {
        NewsFeed feed = new NewsFeed();
        feed.setName("Лента");
        NewsInformation news = new NewsInformation();
        news.setNewsFeed(feed);
        news.setTitle("Открытие");
        news.setText("Открылся магазин");
        return persist(feed, news);
    }

    @Test
    public void anonymousCommentNeedsTheCaptcha() throws Exception {
        // Captchas of this portal are "7777".
        CoreKaptchaProducer producer = service(CoreKaptchaProducer.class);
        // Replaces the config of the private kaptcha field of the producer service: the only
        // character is "7" and the length is 4. The change applies to the whole running portal,
        // not just this test.
        Field field = CoreKaptchaProducer.class.getDeclaredField("kaptcha");
        field.setAccessible(true);
        Properties properties = new Properties();
        properties.setProperty("kaptcha.textproducer.char.string", "7");
        properties.setProperty("kaptcha.textproducer.char.length", "4");
        ((DefaultKaptcha) field.get(producer)).setConfig(new Config(properties));

        NewsInformation news = news();
        String page = page("/portal/comments/" + news.getId(), null);
        // The update URL returns JSON with the captcha text, which is sent back as kaptchaText,
        // and the URL of its image.
        JSONObject kaptcha = json(request(attribute(page, "data-update-kaptcha-url"), null));
        ContentResponse image = request(kaptcha.getString("imageURL"), null).send();
        assertEquals("image/jpeg", image.getMediaType());
        // The JPEG's width of 200 is Kaptcha's default image width, since the new config sets no
        // size.
        assertEquals(200, image(image).getWidth());

        String responseUrl = attribute(page, "data-response-url");
        // The answer 1234 is rejected with the error message and nothing is added.
        JSONObject wrong = json(request(responseUrl, null).method(HttpMethod.POST).param("anonAuthor", "Гость")
                .param("text", "Здравствуйте").param("kaptchaText", kaptcha.getString("text")).param("kaptchaValue", "1234"));
        assertFalse(wrong.getBoolean("success"));
        assertEquals("Неверно введён код с картинки.", wrong.getString("errors"));

        // With the right value the comment is added, and its author is shown as a guest marked
        // "(анонимно)".
        JSONObject added = json(request(responseUrl, null).method(HttpMethod.POST).param("anonAuthor", "Гость")
                .param("text", "Здравствуйте").param("kaptchaText", kaptcha.getString("text")).param("kaptchaValue", "7777"));
        assertTrue(added.getBoolean("success"));
        assertTrue(added.getString("html"), added.getString("html").contains("Гость (анонимно)"));
        assertTrue(page("/portal/comments/" + news.getId(), null).contains("<p>Здравствуйте</p>"));
        // The tree's script, compiled into the component's Closure bundle, fills the captcha from that URL.
        assertTrue(page("/portal/assets/virtual/ru.cyneza.geo.web.coretapesry.components.CommentsTreeV3.js", null)
                .contains("data-update-kaptcha-url"));
    }

    @Test
    public void userCommentsRepliesComplainsAndPolls() throws Exception {
        String session = login(unique("commenter"));
        NewsInformation news = news();
        String page = page("/portal/comments/" + news.getId(), session);
        // A logged-in user is not asked for a captcha.
        assertFalse(page.contains("kaptchaValue"));
        String responseUrl = attribute(page, "data-response-url");
        String checkUrl = attribute(page, "data-check-new-comments-url");

        // Each line of the text becomes its own paragraph.
        JSONObject first = json(request(responseUrl, session).method(HttpMethod.POST).param("text", "Первый\nкомментарий"));
        assertTrue(first.getString("html"), first.getString("html").contains("<p>Первый</p><p>комментарий</p>"));
        // The check URL counts the comments since the previous poll, so a second poll right after
        // the first reports 0.
        assertEquals(1, json(request(checkUrl, session)).getInt("newCommentsCount"));
        assertEquals(0, json(request(checkUrl, session)).getInt("newCommentsCount"));

        // A reply names its parent with commentId and the parent's level 0, and is rendered at
        // data-level 1.
        JSONObject reply = json(request(responseUrl, session).method(HttpMethod.POST)
                .param("text", "Ответ").param("commentId", String.valueOf(first.getLong("id"))).param("level", "0"));
        assertEquals(first.getLong("id"), reply.getLong("parentId"));
        assertTrue(reply.getString("html").contains("data-level=\"1\""));
        JSONObject polled = json(request(checkUrl, session));
        assertEquals(1, polled.getInt("newCommentsCount"));
        assertEquals(reply.getLong("id"), polled.getJSONArray("newComments").getLong(0));
        // The tree shows the reply under its comment.
        assertTrue(page("/portal/comments/" + news.getId(), session).contains("padding-left: 40px"));

        String reportUrl = attribute(page, "data-report-url");
        // The complaint is stored against the reply's id; a url that is no comment page gets a
        // 404.
        request(reportUrl, session).param("url", "/portal/comments/" + news.getId())
                .param("id", String.valueOf(reply.getLong("id"))).param("complaintText", "спам").send();
        assertEquals(1, count("select count(c) from CommentComplaint c where c.commentId = :id", reply.getLong("id")));
        assertEquals(404, request(reportUrl, session).param("url", "/x").send().getStatus());
    }

    @Test
    public void photoCarouselShowsCountsVotesAndDownloads() throws Exception {
        Town town = new Town();
        town.setName(unique("photos"));
        Photo first = new Photo();
        first.setGeoObject(town);
        // Both photos are accepted; their orderRate 1 and 2 give the order in which the carousel
        // shows them.
        first.setAccepted(true);
        first.setOrderRate(1);
        Photo second = new Photo();
        second.setGeoObject(town);
        second.setAccepted(true);
        second.setOrderRate(2);
        persist(town, first, second);
        ImageService photos = service("photoImageService", ImageService.class);
        byte[] original = png(300, 200);
        photos.createImage(first.getId(), original);
        photos.createImage(second.getId(), png(100, 100));

        String session = login(unique("photographer"));
        String page = page("/portal/photos/" + town.getId(), session);
        // The first photo is shown in the "web" size and the second in the "small" size, and
        // showing the first counts one view.
        assertTrue(page, page.contains("src=\"" + photos.getURL(first.getId(), "web") + "\""));
        assertTrue(page.contains(photos.getURL(second.getId(), "small")));
        assertEquals(1, find(Photo.class, first.getId()).getViewsCount());

        // The rating link for the value 5; its &amp; is unescaped before the link is followed
        // twice, and the rating is still 5 afterwards.
        Matcher rate = Pattern.compile("href=\"([^\"]*ratingup/" + first.getId() + "/5[^\"]*)\"").matcher(page);
        assertTrue(rate.find());
        request(rate.group(1).replace("&amp;", "&"), session).send();
        request(rate.group(1).replace("&amp;", "&"), session).send();
        assertEquals(5, find(Photo.class, first.getId()).getRating());

        // The download link sends the stored file as an attachment named after the photo id, with
        // exactly the uploaded bytes.
        ContentResponse download = request(link(page, "download"), session).send();
        assertEquals("attachment; filename=\"" + first.getId() + ".png\"", download.getHeaders().get("Content-Disposition"));
        assertArrayEquals(original, download.getContent());
    }

    @Test
    public void voteUpAndDown() throws Exception {
        Town town = new Town();
        town.setName(unique("votes"));
        Photo photo = new Photo();
        photo.setGeoObject(town);
        photo.setAccepted(true);
        persist(town, photo);
        String session = login(unique("voter"));
        String page = page("/portal/photos/" + town.getId(), session);

        // The vote-up answer is JSON whose "content" holds the new rating of 1; after two
        // vote-downs the stored rating is -1.
        JSONObject up = json(request(link(page, "vote-up"), session).header("X-Requested-With", "XMLHttpRequest"));
        assertTrue(up.getString("content"), up.getString("content").contains("<span class='rating'>1</span>"));
        request(link(page, "vote-down"), session).header("X-Requested-With", "XMLHttpRequest").send();
        request(link(page, "vote-down"), session).header("X-Requested-With", "XMLHttpRequest").send();
        assertEquals(-1, find(Photo.class, photo.getId()).getRating());
    }

    @Test
    public void imagesAreUploadedShownAndDeleted() throws Exception {
        SimplePlace place = new SimplePlace();
        place.setName("Кинотеатр");
        persist(place);
        String path = "/portal/placeimages/" + place.getId();
        // Fetching the form starts the session that the submit must reuse.
        ContentResponse formResponse = request(path, null).send();
        String session = sessionCookie(formResponse);
        String form = formResponse.getContentAsString();

        MultiPartContentProvider content = new MultiPartContentProvider();
        Matcher hidden = Pattern.compile("<input [^>]*type=\"hidden\"[^>]*>").matcher(form);
        // Hidden fields are copied with their values as they stand, so the form's own state goes
        // back with the upload.
        while (hidden.find()) {
            content.addFieldPart(attribute(hidden.group(), "name"), new StringContentProvider(attribute(hidden.group(), "value")), null);
        }
        Matcher files = Pattern.compile("<input [^>]*type=\"file\"[^>]*>").matcher(form);
        int uploads = 0;
        while (files.find()) {
            // Each file input gets its own PNG, 400 and 401 pixels wide, named image0.png and
            // image1.png.
            content.addFilePart(attribute(files.group(), "name"), "image" + uploads + ".png",
                    new BytesContentProvider("image/png", png(400 + uploads, 300)), null);
            uploads++;
        }
        assertEquals(2, uploads);
        // Closing the provider finishes the multipart body; it must happen before the request is
        // sent.
        content.close();
        Matcher action = Pattern.compile("<form [^>]*action=\"([^\"]*)\"").matcher(form);
        assertTrue(action.find());
        ContentResponse submitted = request(action.group(1), session).method(HttpMethod.POST).content(content).send();
        assertEquals(submitted.getContentAsString(), 302, submitted.getStatus());

        // The upload set the place's main image and one gallery image, and the "small" variant of
        // the main image exists.
        EntityManager em = entityManager();
        SimplePlace saved = em.find(SimplePlace.class, place.getId());
        ImageInFS main = saved.getImage();
        assertNotNull(main);
        assertEquals(1, saved.getImages().size());
        long galleryImage = saved.getImages().get(0).getId();
        em.close();
        ImageService images = service("imageService", ImageService.class);
        assertTrue(images.isExistsImage(main.getId(), "small"));
        String shown = page(path, session);
        assertTrue(shown, shown.contains("src=\"" + images.getURL(main.getId(), "small") + "\""));
        assertTrue(shown.contains(images.getURL(galleryImage, "small")));

        // The first delete link is the main image's, the other the gallery image's.
        Matcher deletes = Pattern.compile("<a [^>]*class=\"delete-image\"[^>]*>").matcher(shown);
        // Deleting the main image clears the place's link and removes the image row; the second
        // link then removes the gallery image.
        assertTrue(deletes.find());
        assertEquals(302, request(attribute(deletes.group(), "href"), session).send().getStatus());
        assertNull(find(SimplePlace.class, place.getId()).getImage());
        assertNull(find(ImageInFS.class, main.getId()));
        assertTrue(deletes.find());
        request(attribute(deletes.group(), "href"), session).send();
        assertNull(find(ImageInFS.class, galleryImage));
    }

    @Test
    public void imageViewStreamsResizedImage() throws Exception {
        BinaryFileInDb file = new BinaryFileInDb();
        file.setBytes(png(200, 100));
        file.setContentType("image/png");
        persist(file);
        // The two numbers in the path give the size exactly, so the 200×100 original comes back as
        // 50×40; without them it comes back at its own width of 200.
        ContentResponse response = request("/portal/ct/imageview/" + file.getId() + "/50/40", null).send();
        assertEquals("image/png", response.getMediaType());
        assertEquals(50, image(response).getWidth());
        assertEquals(40, image(response).getHeight());
        assertEquals(200, image(request("/portal/ct/imageview/" + file.getId(), null).send()).getWidth());
    }
}
