/*
 * Starts the whole desktop client once, against a fresh temporary work folder, and drives its
 * Swing parts end to end: tabs, status messages, layer files, map info cards, search and printing.
 * Setup writes one Area row to a local database and a matching polygon to the geometry file before
 * Application.start, so the map has an object to click. All tests share that frame and its beans,
 * so rows saved by one test stay for the rest. Swing calls go through onEdt, which runs a callable
 * on the event dispatch thread and rethrows its exception; asynchronous changes are polled with
 * waitFor.
 */
package ru.cyneza.geo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import ru.cyneza.geo.cad.MapEditor;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.carcase.print.OrganizationFavoritesPrinter;
import ru.cyneza.geo.gui.carcase.messages.JMessageLine;
import ru.cyneza.geo.gui.carcase.messages.Message;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.carcase.tabbedpane.JClosableTab;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.gui.components.infocard.JInfoCard;
import ru.cyneza.geo.gui.components.infocard.factory.InfoCardFactory;
import ru.cyneza.geo.layers.DesktopGDContainer;
import ru.cyneza.geo.layers.DesktopStyle;
import ru.cyneza.geo.layers.DesktopStyleContainer;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.map.MapContext;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.geoobject.Area;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.StreetType;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.routing2.RouteStation;
import ru.cyneza.geo.models.routing2.StationPlace;
import ru.cyneza.geo.models.routing2.TransportRoute;
import ru.cyneza.geo.models.routing2.TransportRoutePath;
import ru.cyneza.geo.models.routing2.TransportType;
import ru.cyneza.geo.models.routing2.TransportWay;
import ru.geo.geometry.impl.FileGeometryStorage;
import ru.geo.geometry.impl.GeoGeometryBuilder;

/**
 * The desktop client as Application.start wires it, in a window shown on the test display.
 */
public class DesktopApplicationTest {

    /**
     * Set once in start and disposed in stop; tests reach components through Application.getBean,
     * and use this field only to find the search popup in the frame's layered pane.
     */
    private static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // A new temporary folder per run keeps database, geometry and layer files from earlier
        // runs out of the tests.
        File workDir = Files.createTempDirectory("geo-desktop").toFile();
        // Both properties are set before the database and the application are created, so both use
        // this folder; derby.system.home is where the Derby engine keeps its own files.
        System.setProperty("geo.workdir", workDir.getPath());
        System.setProperty("derby.system.home", workDir.getPath());
        // the assembler's map file in the work folder, with an area of the local database
        DaoManagerFactory factory = new DaoManagerFactory(new File(workDir, "db").getPath());
        DaoManagerDesktop dm = factory.createDaoManager();
        dm.begin();
        // Committed in its own transaction so the Area's id can be read when the polygon is linked
        // to it below.
        Area square = save(dm, new Area(), "Сквер");
        dm.commit();
        // Closed before the application starts, so only the application's own factory holds the
        // database during the tests.
        factory.getEntityManagerFactory().close();
        FileGeometryStorage map = new FileGeometryStorage(new File(workDir, "geometry.bin"), 1);
        // A square from 200 to 300 on both axes; mapGeometryClickShowsObjectCard clicks at
        // 250,250, inside it.
        Polygon outline = (Polygon) new WKTReader().read("POLYGON((200 200, 300 200, 300 300, 200 300, 200 200))");
        // setGeoobjectId ties the polygon to the saved Area, which is how a click on it is
        // expected to show the card titled "Территория" with the name "Сквер".
        map.addGeometry(5L, GeoGeometryBuilder.polygon(1, outline, true).setGeoobjectId(square.getId()).geometry());
        // Written to disk before Application.start, so the map can read it when the client starts.
        map.save();
        // Application.start builds Swing components, so it runs on the event dispatch thread and
        // the frame is handed back through onEdt.
        frame = onEdt(new Callable<JFrame>() {
            public JFrame call() {
                JFrame f = Application.start();
                f.setVisible(true);
                return f;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Disposed on the event dispatch thread like every other Swing call in these
                // tests.
                frame.dispose();
                return null;
            }
        });
    }

    @Test
    public void tabOpensAnimatedAndCloses() throws Exception {
        // Expects a new tab to start at width 0, grow to 180 with its icon shown, and leave the
        // pane when closed.
        final JChromeTabbedPane pane = (JChromeTabbedPane) Application.getBean("tabbedPane");
        final JClosableTab tab = onEdt(new Callable<JClosableTab>() {
            public JClosableTab call() {
                JClosableTab added = pane.addClosableTab("Страница", new JPanel());
                // the animator's frames come on this thread too, so none has run yet
                assertEquals(0, added.getPrefferedWidth());
                return added;
            }
        });
        // waitFor polls up to 100 times at 50 ms, so the animation has about five seconds to
        // finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab.getPrefferedWidth() == 180 && tab.getIcon().isVisible();
            }
        });
        int before = onEdt(new Callable<Integer>() {
            public Integer call() {
                // Delta 20 lets the laid-out header differ slightly from the animated preferred
                // width.
                assertEquals("the header is laid out at its animated width", 180, tab.getWidth() , 20);
                // The count is taken just before closing, in the same task, so the next check must
                // see exactly one tab fewer.
                int count = pane.getTabCount();
                tab.closeTab();
                return count;
            }
        });
        // Read in a second EDT task, after the task that closed the tab has finished.
        assertEquals(before - 1, (int) onEdt(new Callable<Integer>() {
            public Integer call() {
                return pane.getTabCount();
            }
        }));
        // -1 means the closed header is no longer a tab component of the pane.
        assertEquals(-1, pane.indexOfTabComponent(tab));
    }

    @Test
    public void messagesShowAndHide() throws Exception {
        final DesktopMessageFactory messages = DesktopMessageFactory.getInstance();
        final MessageViewPort viewPort = (MessageViewPort) Application.getBean("messageViewPort");
        // Each show call returns the uid used below to find, update and hide that message.
        long loading = messages.showTemporalLoadingMessage("Загрузка");
        // The info message gets 300 and 100 as its timing arguments; the test expects it gone
        // within a second.
        long info = messages.showInfoMessage("Готово", 300, 100);
        long error = messages.showErrorMessage("Сбой");
        // Exactly one view port component is expected per message shown above.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return viewPort.getComponentCount() == 3;
            }
        });
        // The loading line is told apart by loading.gif in its text.
        assertTrue(text(viewPort, loading).contains("loading.gif"));
        // The new text is checked at once with no wait, so updateMessage is expected to change the
        // line before returning.
        messages.updateMessage(error, "Сбой связи");
        assertEquals("Сбой связи", text(viewPort, error));
        // One second outlasts the info message's timing, while the loading message is expected to
        // stay until hidden.
        Thread.sleep(1000);
        assertFalse("the timed info message is gone", uids(viewPort).contains(info));
        assertTrue(uids(viewPort).contains(loading));
        // One hide call without a delay and one with delay 0; both must leave the messages list
        // and the view port empty.
        messages.hideMessage(loading);
        messages.hideMessage(error, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return uids(viewPort).isEmpty() && viewPort.getComponentCount() == 0;
            }
        });
    }

    @Test
    public void layerStylesAndDescriptorsKeptInFiles() {
        // Saves a style and a descriptor through the running application's LayerManager, then
        // reads them through a second LayerManager on the same work folder, so the values must
        // pass through the files.
        LayerManager layers = (LayerManager) Application.getBean("layerManager");
        DesktopStyle style = new DesktopStyle();
        style.setStyleName("roads");
        // Alpha 40 checks that transparency survives both the file and the XML round trip.
        style.setColorFill(new Color(10, 20, 30, 40));
        style.setThikness(2.5f);
        style.setMaxGeneralizationLevel(7.0);
        style.setGeneralizationPseudo3DEnabled(true);
        layers.getStyleContainer().addStyle(style);
        layers.getStyleContainer().saveAll();
        GeometryContainerDescriptor descriptor = new GeometryContainerDescriptor();
        descriptor.setName("buildings");
        layers.getGDContainer().addDescriptor(descriptor);
        layers.getGDContainer().saveAll();

        LayerManager reread = new LayerManager(Directory.getWorkDir());
        DesktopStyleContainer styles = reread.getStyleContainer();
        DesktopGDContainer descriptors = reread.getGDContainer();
        DesktopStyle read = (DesktopStyle) styles.getStyle("roads");
        // The style read from file goes through XML once more, so the loop below checks the file
        // and the XML conversion alike.
        DesktopStyle fromXml = (DesktopStyle) styles.getStyleFromXml(styles.getStyleXML(read));
        for (DesktopStyle s : new DesktopStyle[] { read, fromXml }) {
            assertEquals(new Color(10, 20, 30, 40), s.getColorFill());
            // Delta 0: the float and double values must come back exactly.
            assertEquals(2.5f, s.getThikness(), 0);
            assertEquals(7.0, s.getMaxGeneralizationLevel(), 0);
            assertTrue(s.isGeneralizationPseudo3DEnabled());
        }
        assertEquals("buildings", descriptors.getDescriptor("buildings").getName());
        assertEquals("buildings", descriptors.getDescriptorFromXml(descriptors.getDescriptorXML(descriptor)).getName());
        // An empty XML text must give null rather than an exception.
        assertNull(descriptors.getDescriptorFromXml(""));
    }

    @Test
    public void mapClickShowsMessageCard() throws Exception {
        final MapContext mapContext = (MapContext) Application.getBean("mapContext");
        final JPanel map = (JPanel) mapContext.getMap();
        JInfoCard card = onEdt(new Callable<JInfoCard>() {
            public JInfoCard call() {
                // dispatchEvent delivers the click synchronously on this thread, so the card for
                // pixel 40,30 already exists when the next line reads it.
                map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, 40, 30, 1, false, MouseEvent.BUTTON1));
                // Index 0 expects the newest card at the top of the map's child order.
                return (JInfoCard) map.getComponent(0);
            }
        });
        assertEquals("Описание", card.getTitle());
        assertTrue(texts(card).contains("Точка карты: 40, 30"));

        // 300 copies of "слово " make 1800 characters, enough text that the card has to wrap it in
        // a scroll pane.
        final String longText = new String(new char[300]).replace("\0", "слово ");
        onEdt(new Callable<Void>() {
            public Void call() {
                InfoCardFactory factory = (InfoCardFactory) Application.getBean("infoCardFactory");
                JInfoCard card = factory.getMessageInfoCard(longText);
                mapContext.showInfoCard(card, 0, 0);
                JScrollPane scroll = (JScrollPane) find(card, JScrollPane.class);
                // The scroll pane's preferred width must stay within the map width divided by 2.1,
                // and its height must exceed 30 for the wrapped text.
                assertTrue(scroll.getPreferredSize().width <= map.getWidth() / 2.1);
                assertTrue(scroll.getPreferredSize().height > 30);
                // close must take the card off the map within this same EDT task.
                card.close();
                assertEquals(-1, Arrays.asList(map.getComponents()).indexOf(card));
                return null;
            }
        });
    }

    @Test
    public void mapGeometryClickShowsObjectCard() throws Exception {
        final MapEditor editor = (MapEditor) Application.getBean("mapEditor");
        JInfoCard card = onEdt(new Callable<JInfoCard>() {
            public JInfoCard call() {
                // 250,250 lies inside the setup's square, so the hit is the Area saved there; its
                // card is added to the editor's parent.
                editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, 0, 0, 250, 250, 1, false, MouseEvent.BUTTON1));
                return (JInfoCard) editor.getParent().getComponent(0);
            }
        });
        assertEquals("Территория", card.getTitle());
        assertTrue(texts(card).contains("Сквер"));
    }

    @Test
    public void infoCardsForObjectsInLocalDatabase() throws Exception {
        // Uses the application's own DaoManagerFactory, so the rows are in the database the card
        // factory and the search read.
        DaoManagerDesktop dm = ((DaoManagerFactory) Application.getBean("daoManagerFactory")).createDaoManager();
        dm.begin();
        Town town = save(dm, new Town(), "Новокузнецк");
        StreetType streetType = new StreetType();
        streetType.setName("ул");
        streetType.setFullName("улица");
        dm.save(streetType);
        Street lenina = save(dm, new Street(), "Ленина");
        // Fields set after save but before commit are expected to be stored at commit, since the
        // objects were saved in the open transaction.
        lenina.setType(streetType);
        lenina.setTown(town);
        Street mira = save(dm, new Street(), "Мира");
        mira.setType(streetType);
        Building corner = save(dm, new Building(), null);
        corner.setStreet(lenina);
        corner.setNumber("5");
        corner.setPostIndex("654000");
        corner.setFloor(9);
        Building sibling = save(dm, new Building(), null);
        sibling.setStreet(mira);
        sibling.setNumber("2");
        // The buildings are linked both ways; the building card is expected to show both addresses
        // as two lines.
        corner.setNextSibling(sibling);
        sibling.setPrevSibling(corner);
        District district = save(dm, new District(), "Центральный");
        district.setTown(town);
        Area park = save(dm, new Area(), "Парк Гагарина");
        StationPlace place = new StationPlace();
        place.setName("Площадь");
        dm.save(place);
        RouteStation station = save(dm, new RouteStation(), null);
        station.setStationPlace(place);
        // Sort priorities 1 and 2 are expected to put buses before trams in the station card,
        // whatever the insert order.
        TransportType bus = transportType(dm, "Автобус", 1);
        TransportType tram = transportType(dm, "Трамвай", 2);
        // Routes are saved as tram 3, bus 12, bus 5, so the expected text proves the card groups
        // by type and sorts the numbers within a type.
        for (Object[] r : new Object[][] { { tram, "3" }, { bus, "12" }, { bus, "5" } }) {
            TransportRoute route = new TransportRoute();
            route.setTransportType((TransportType) r[0]);
            route.setRouteNumber((String) r[1]);
            route.setTown(town);
            dm.save(route);
            // Each route reaches the station through its path and a way, the chain from the
            // station to its routes.
            TransportRoutePath path = new TransportRoutePath();
            path.setTransportRoute(route);
            dm.save(path);
            TransportWay way = new TransportWay();
            way.setTransportRoutePath(path);
            way.setRouteStation(station);
            dm.save(way);
        }
        dm.commit();
        dm.close();
        final JChromeTabbedPane pane = (JChromeTabbedPane) Application.getBean("tabbedPane");
        JInfoCard found = onEdt(new Callable<JInfoCard>() {
            public JInfoCard call() {
                // The first tab holds the search field; it is selected so that field is the one
                // found.
                pane.setSelectedIndex(0);
                JTextField search = (JTextField) find((Container) pane.getComponentAt(0), JTextField.class);
                // Mixed case "пЛо" checks that the search ignores case and matches part of
                // "Площадь".
                search.setText("пЛо");
                // setText sends no key event, so a KEY_RELEASED is dispatched to start the search
                // and show the suggestion popup.
                search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, KeyEvent.CHAR_UNDEFINED));
                ((JMenuItem) find(frame.getLayeredPane(), JMenuItem.class)).doClick();
                // Choosing the suggestion is expected to open the station's card as the first
                // child of the map.
                return (JInfoCard) ((Container) ((MapContext) Application.getBean("mapContext")).getMap()).getComponent(0);
            }
        });
        assertEquals("Остановка «Площадь»", found.getTitle());
        assertTrue(texts(found).contains("<b>Автобус:</b> 5, 12<br><b>Трамвай:</b> 3"));

        // assertCard asks the card factory by id directly, without clicking the map.
        assertCard(corner, "Здание", "ул. Ленина, д. 5<br>ул. Мира, д. 2", "Индекс: 654000", "Этажность: 9");
        assertCard(lenina, "Улица", "Ленина", "Новокузнецк");
        assertCard(district, "Район", "Центральный", "Новокузнецк");
        assertCard(park, "Территория", "Парк Гагарина");
    }

    @Test
    public void printsOrganizationToBrowserTab() throws Exception {
        final DaoManagerFactory factory = (DaoManagerFactory) Application.getBean("daoManagerFactory");
        DaoManagerDesktop dm = factory.createDaoManager();
        dm.begin();
        Town town = save(dm, new Town(), "Кемерово");
        // The phone code is expected in parentheses before the number in the printed page.
        town.setPhoneCode("3842");
        Building building = save(dm, new Building(), null);
        building.setTown(town);
        building.setNumber("1");
        AbstractOrganization firm = new AbstractOrganization();
        firm.setName("Аптека «Здоровье»");
        dm.save(firm);
        final Organization office = new Organization();
        office.setAbstractOrganization(firm);
        office.setBuilding(building);
        dm.save(office);
        Tag tag = new Tag();
        tag.setName("Аптеки");
        dm.save(tag);
        OrganizationTag organizationTag = new OrganizationTag();
        organizationTag.setOrganization(office);
        organizationTag.setTag(tag);
        dm.save(organizationTag);
        PSTNPhoneContact phone = new PSTNPhoneContact();
        phone.setValue("123-45-67");
        phone.setOrganization(office);
        dm.save(phone);
        dm.commit();
        dm.close();

        final JChromeTabbedPane pane = (JChromeTabbedPane) Application.getBean("tabbedPane");
        String title = onEdt(new Callable<String>() {
            public String call() {
                // The constructor alone is expected to write the page file in the work folder and
                // select a tab titled "Избранное".
                new OrganizationFavoritesPrinter(office, factory);
                return pane.getTitleAt(pane.getSelectedIndex());
            }
        });
        assertEquals("Избранное", title);
        // Read as UTF-8 so the Cyrillic texts compare correctly.
        String page = new String(Files.readAllBytes(new File(Directory.getWorkDir(), "organizationContentsFavorites.html").toPath()), "UTF-8");
        // Checks the name, the building number with its town, the tag markup and the phone with
        // the same label as the PSTN prefix in OrganizationToolkit plus the town's code.
        for (String text : new String[] { "Аптека «Здоровье»", "д. 1 (Кемерово)", "<span>Аптеки</span>", "Тел.: (3842) 123-45-67" }) {
            assertTrue(page + " has " + text, page.contains(text));
        }
    }

    /**
     * Sets the name and saves within the caller's transaction, returning the same object so the
     * caller can keep setting fields before commit; buildings and stations pass a null name.
     */
    private static <T extends GeoObject> T save(DaoManagerDesktop dm, T geoObject, String name) {
        geoObject.setName(name);
        dm.save(geoObject);
        return geoObject;
    }

    /**
     * Saves a transport type whose sort priority orders it in a station card's route list.
     */
    private static TransportType transportType(DaoManagerDesktop dm, String name, int sortPriority) {
        TransportType type = new TransportType();
        type.setName(name);
        type.setSortPriority(sortPriority);
        dm.save(type);
        return type;
    }

    /**
     * Builds the card for the object's id at map point 0,0 on the EDT, then checks the title and
     * that each text appears in the text collected from the content pane.
     */
    private static void assertCard(final GeoObject geoObject, String title, String... texts) throws Exception {
        JInfoCard card = onEdt(new Callable<JInfoCard>() {
            public JInfoCard call() {
                return ((InfoCardFactory) Application.getBean("infoCardFactory")).getInfoCard(geoObject.getId(), 0f, 0f);
            }
        });
        assertEquals(title, card.getTitle());
        String shown = texts(card.getContentPane());
        for (String text : texts) {
            assertTrue(shown + " has " + text, shown.contains(text));
        }
    }

    /**
     * Collects text depth first: visible labels and any text component are read as leaves, other
     * containers are searched inside, and hidden labels are skipped so only shown text counts.
     */
    private static String texts(Container container) {
        StringBuilder result = new StringBuilder();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel && c.isVisible()) {
                result.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof JTextComponent) {
                result.append(((JTextComponent) c).getText()).append('\n');
            } else if (c instanceof Container) {
                result.append(texts((Container) c));
            }
        }
        return result.toString();
    }

    /**
     * Depth-first search returning the first component of that type, or null; a match is returned
     * without looking inside it.
     */
    private static Component find(Container container, Class<?> type) {
        for (Component c : container.getComponents()) {
            Component found = type.isInstance(c) ? c : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Synchronizes on the list from getMessages while copying uids, so iteration doesn't overlap
     * another thread holding that lock to change it.
     */
    private static List<Long> uids(MessageViewPort viewPort) {
        List<Long> uids = new ArrayList<Long>();
        synchronized (viewPort.getMessages()) {
            for (Message m : viewPort.getMessages()) {
                uids.add(m.getUID());
            }
        }
        return uids;
    }

    /**
     * The shown text of the message with this uid, or null if none is listed; the cast expects
     * every message to be a JMessageLine.
     */
    private static String text(MessageViewPort viewPort, long uid) {
        synchronized (viewPort.getMessages()) {
            for (Message m : viewPort.getMessages()) {
                if (m.getUID() == uid) {
                    return ((JMessageLine) m).getText();
                }
            }
        }
        return null;
    }

    /**
     * Exceptions from the callable are caught on the EDT and rethrown here unchanged, while errors
     * such as a failed assert reach the caller wrapped by invokeAndWait; it must not be called on
     * the event dispatch thread, where invokeAndWait throws an Error.
     */
    static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    error.set(e);
                }
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Polls the condition on the EDT every 50 ms, at most 100 times, then asserts it once more so
     * a timeout fails the test instead of passing silently.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onEdt(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(onEdt(condition));
    }
}
