/*
 * Drives OrganizationFavoritesPrinter inside the real desktop application. start() launches
 * Application on the Swing event thread with a temporary work directory, and both tests take the
 * daoManagerFactory bean from it. printsTwoFavourites saves an address, tags and contacts for two
 * organizations and prints their cards. It then checks the HTML written into the work directory
 * and that the selected tab shows the outer page. daoClosedWhenPrintFails wraps the factory to
 * capture the manager the printer opens and checks that its EntityManager is closed after the
 * printer throws.
 */
package ru.cyneza.geo.gui.carcase.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.gui.components.browser.JBrowser;
import ru.cyneza.geo.gui.components.searchresult.JOrganizationCard;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.geoobject.StreetType;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.TownType;
import ru.cyneza.geo.models.geoobject.building.Building;

/**
 * Printing favourite organizations from the desktop window started by Application.
 */
public class OrganizationFavoritesPrinterTest {

    /**
     * Shared by both tests: created once in start() and disposed in stop().
     */
    private static JFrame frame;
    private static DaoManagerFactory factory;

    @BeforeClass
    public static void start() throws Exception {
        // Points geo.workdir at a fresh temporary directory before the application starts, so each
        // run begins with no HTML left from an earlier run.
        System.setProperty("geo.workdir", Files.createTempDirectory("geo-print").toString());
        // Swing components are built on the event dispatch thread; invokeAndWait also guarantees
        // frame is assigned before getBean runs.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = Application.start();
                frame.setVisible(true);
            }
        });
        // The application's own factory bean, so data saved through it is what the printer later
        // reads.
        factory = (DaoManagerFactory) Application.getBean("daoManagerFactory");
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    @Test
    public void printsTwoFavourites() throws Exception {
        DaoManagerDesktop dm = factory.createDaoManager();
        // All fixtures are saved in one transaction and committed before printing, so the
        // printer's own managers can see them.
        dm.begin();
        TownType townType = new TownType();
        townType.setName("г");
        dm.save(townType);
        Town town = new Town();
        town.setName("Бийск");
        town.setType(townType);
        town.setPhoneCode("3854");
        dm.save(town);
        StreetType streetType = new StreetType();
        streetType.setName("ул");
        dm.save(streetType);
        Street street = new Street();
        street.setName("Ленина");
        street.setType(streetType);
        dm.save(street);
        Building building = new Building();
        building.setStreet(street);
        building.setNumber("5");
        building.setTown(town);
        dm.save(building);
        // The pharmacy gets a full address, two tags and four contacts; the cafe gets only a
        // phone, to cover a card with minimal data.
        Organization pharmacy = organization(dm, "Аптека");
        pharmacy.setBuilding(building);
        // The order rate is the array index, so the tags are expected in array order, joined by "
        // / ".
        String[] tags = { "Аптеки", "Оптика" };
        for (int i = 0; i < tags.length; i++) {
            Tag tag = new Tag();
            tag.setName(tags[i]);
            dm.save(tag);
            OrganizationTag link = new OrganizationTag();
            link.setOrganization(pharmacy);
            link.setTag(tag);
            link.setOrderRate(i);
            dm.save(link);
        }
        // Contacts are saved in the order email, phone, web, mobile, but the expected HTML lists
        // phone, mobile, web, email, so the printed order does not follow orderRate.
        contact(dm, pharmacy, new EmailContact(), "apteka@mail.ru", 0);
        contact(dm, pharmacy, new PSTNPhoneContact(), "123456", 1);
        contact(dm, pharmacy, new WebPageContact(), "apteka.ru", 2);
        contact(dm, pharmacy, new MobilePhoneContact(), "89131234567", 3);
        Organization cafe = organization(dm, "Кафе");
        contact(dm, cafe, new PSTNPhoneContact(), "654321", 0);
        dm.commit();
        // The manager is closed before printing, so the printer cannot rely on this manager's
        // persistence context and must load through the factory.
        dm.close();

        Style style = (Style) Application.getBean("style");
        final JOrganizationCard[] cards = { new JOrganizationCard(pharmacy, style), new JOrganizationCard(cafe, style) };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only the constructor is needed to print; it runs on the event thread because it
                // also switches the tabbed pane checked below.
                new OrganizationFavoritesPrinter(Arrays.asList(cards), factory);
            }
        });

        String html = read("organizationContentsFavorites.html");
        // The address line is street type and name, building number, then town type and name in
        // parentheses.
        assertTrue(html, html.contains("<p class='title'>Аптека</p><table><p>&bull;&nbsp;ул. Ленина, д. 5 (г. Бийск)</p>"));
        assertTrue(html, html.contains("<span>Аптеки</span> / <span>Оптика</span>"));
        // The town's phone code goes in parentheses before the landline number; the cafe, with no
        // building, is checked further down for its bare number only.
        int phone = html.indexOf("Тел.: (3854) 123456<br />");
        int mobile = html.indexOf("Моб.: 89131234567<br />");
        int web = html.indexOf("Сайт: <a href='http://apteka.ru' target='_blank'>apteka.ru</a>");
        int email = html.indexOf("E-mail: <a href='mailto:apteka@mail.ru' target='_self'>apteka@mail.ru</a>");
        // indexOf gives -1 for a missing fragment, so 0 < phone catches an absent phone line and
        // the chain fixes the order phone, mobile, web, email.
        assertTrue(html, 0 < phone && phone < mobile && mobile < web && web < email);
        // The cafe's card follows everything of the pharmacy, matching the order of the cards
        // list.
        assertTrue(html, html.indexOf("<p class='title'>Кафе</p>") > email);
        assertTrue(html.contains("Тел.: 654321"));
        File contents = new File(Directory.getWorkDir(), "organizationContentsFavorites.html");
        // The outer page organizationFavorites.html must embed the contents file by its file URL.
        assertTrue(read("organizationFavorites.html").contains("src='" + contents.toURI().toURL() + "'"));

        JChromeTabbedPane tabs = (JChromeTabbedPane) Application.getBean("tabbedPane");
        assertEquals("Избранное", tabs.getTitleAt(tabs.getSelectedIndex()));
        JBrowser browser = (JBrowser) tabs.getSelectedComponent();
        // Polls at most 100 times at 50 ms, about five seconds, until the browser reports its
        // page.
        for (int i = 0; i < 100 && browser.getPage() == null; i++) {
            Thread.sleep(50); // the page loads in the background
        }
        assertEquals(new File(Directory.getWorkDir(), "organizationFavorites.html").toURI().toURL(), browser.getPage());
    }

    @Test
    public void daoClosedWhenPrintFails() {
        // A one-element array lets the anonymous factory hand the manager it created back to the
        // test.
        final DaoManagerDesktop[] opened = new DaoManagerDesktop[1];
        Organization missing = new Organization();
        // The test expects no organization with id -1, so the printer's lookup finds nothing and
        // it throws NullPointerException.
        missing.setId(-1L);
        try {
            // Delegates to the application's factory while recording the manager handed out.
            new OrganizationFavoritesPrinter(missing, new DaoManagerFactory(null) {
                public DaoManagerDesktop createDaoManager() {
                    return opened[0] = factory.createDaoManager();
                }
            });
            // fail() throws AssertionError, which the catch below does not take, so a printer that
            // does not throw fails the test.
            fail();
        } catch (NullPointerException e) {
            // An EntityManager still open here means the printer did not close its manager on
            // failure.
            assertFalse(opened[0].getEntityManager().isOpen());
        }
    }

    /**
     * The name is stored on the AbstractOrganization, which is saved first so the Organization can
     * refer to it.
     */
    private static Organization organization(DaoManagerDesktop dm, String name) {
        AbstractOrganization company = new AbstractOrganization();
        company.setName(name);
        dm.save(company);
        Organization organization = new Organization();
        organization.setAbstractOrganization(company);
        dm.save(organization);
        return organization;
    }

    /**
     * Sets value, order rate and owner, then saves within the caller's open transaction.
     */
    private static void contact(DaoManagerDesktop dm, Organization organization, Contact contact, String value, int order) {
        contact.setValue(value);
        contact.setOrderRate(order);
        contact.setOrganization(organization);
        dm.save(contact);
    }

    /**
     * Decodes as UTF-8, so the test expects the printer to write that encoding for the Cyrillic
     * fragments to match.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Directory.getWorkDir(), name).toPath()), StandardCharsets.UTF_8);
    }
}
