/*
 * Builds the desktop client in one pass on the event dispatch thread. It creates the shared
 * services and stores each under a name in a static map that other classes read through getBean.
 * It wires map clicks, editor clicks and a station search to info cards, then assembles the frame.
 * Order matters: a bean must be stored before anything reads it, as the routing resolver is before
 * the search listener.
 */
package ru.cyneza.geo.app;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.app.http.PhotoManager;
import ru.cyneza.geo.cad.MapEditor;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.gui.components.infocard.JInfoCard;
import ru.cyneza.geo.gui.components.infocard.factory.InfoCardFactory;
import ru.cyneza.geo.gui.components.searchresult.toolkit.OrganizationCardToolkit;
import ru.cyneza.geo.gui.layermanager.JLayerManager;
import ru.cyneza.geo.gui.style.DefaultStyle;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.managers.ConnectionManager;
import ru.cyneza.geo.managers.HessianServiceManager;
import ru.cyneza.geo.managers.LayerServiceManager;
import ru.cyneza.geo.managers.SettingsManager;
import ru.cyneza.geo.map.MapContext;
import ru.cyneza.geo.models.routing2.StationPlace;
import ru.cyneza.geo.render.geom.DesktopGeometryFactory;
import ru.cyneza.geo.search.DesktopAutoCompleteListFillStationPlace;
import ru.cyneza.geo.services.routing2.legacy.DatabaseRoutingObjectResolver;
import ru.cyneza.geo.services.routing2.legacy.RoutingObjectResolver;
import ru.cyneza.geo.services.unified.ContextFactory;
import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.impl.FileGeometryStorage;

/**
 * Start of the desktop client. It fills the bean registry the parts look up by name and opens
 * the main window: a tabbed pane whose first tab is the map, under an overlay that shows the
 * status messages. Everything the client keeps, the local database included, is in the work
 * folder (see Directory).
 */
public class Application {

    private static final Logger logger = LoggerFactory.getLogger(Application.class);

    /**
     * Filled only by start. getBean returns null for a name never stored, and a second start
     * replaces the entries.
     */
    private static final Map<String, Object> beans = new HashMap<String, Object>();

    public static Object getBean(String name) {
        return beans.get(name);
    }

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so start runs there as
        // well.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                start().setVisible(true);
            }
        });
    }

    /**
     * Builds the beans and the main window, on the event dispatch thread. The window is returned
     * unshown.
     */
    public static JFrame start() {
        File workDir = Directory.getWorkDir();
        Style style = new DefaultStyle();
        beans.put("style", style);
        // Derby writes its log to its home folder.
        System.setProperty("derby.system.home", workDir.getPath());
        SettingsManager settingsManager = new SettingsManager(new File(workDir, "settings.properties"));
        beans.put("organiztionCardToolKit", new OrganizationCardToolkit(settingsManager));
        // The local database lives in the db subfolder of the work folder; its entity manager
        // factory also backs the routing resolver.
        DaoManagerFactory daoManagerFactory = new DaoManagerFactory(new File(workDir, "db").getPath());
        beans.put("daoManagerFactory", daoManagerFactory);
        beans.put("routingObjectResolver", new DatabaseRoutingObjectResolver(daoManagerFactory.getEntityManagerFactory()));
        final MapContext mapContext = new MapContext();
        beans.put("mapContext", mapContext);
        final MapEditor mapEditor = new MapEditor(mapContext.getMap());
        beans.put("mapEditor", mapEditor);
        // The map shows the outlines of the assembler's geometry file in the work folder; labels
        // (glyphs) and the LOD layers (ids from 100000, copies of their source layers) are left out.
        File geometryFile = new File(workDir, "geometry.bin");
        // A missing file leaves the map empty; a read error is logged and the rest of start goes
        // on.
        if (geometryFile.exists()) {
            try {
                FileGeometryStorage storage = FileGeometryStorage.read(geometryFile);
                DesktopGeometryFactory geometryFactory = new DesktopGeometryFactory(false);
                for (Long layerId : storage.getLayerIds()) {
                    for (GeoGeometry g : storage.getLayer(layerId)) {
                        // A geometry of layer 100003 is skipped whatever its type, and so is a
                        // glyph of layer 12; a polygon of layer 12 is added.
                        if (layerId < 100000 && g.getType() != GeoGeometry.Type.GLYPH) {
                            Geometry<?> geometry = geometryFactory.create(g.getId(), g.getGeometry());
                            // The editor's click handler later uses this geo object id to fetch
                            // the card.
                            geometry.setGeoObjectId(g.getGeoobjectId());
                            mapEditor.addGeometry(geometry);
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Can't read the map " + geometryFile, e);
            }
        }
        LayerManager layerManager = new LayerManager(workDir);
        beans.put("layerManager", layerManager);
        // The user layers are exchanged with the update server of the setting updateserver.url,
        // as the user of the settings login and key.
        LayerServiceManager layerServiceManager = new LayerServiceManager(new HessianServiceManager(settingsManager), style);
        layerServiceManager.setLayersContextFactory(new ContextFactory());
        layerServiceManager.setConnectionWorker(new ConnectionManager(settingsManager));
        layerServiceManager.setDaoManagerFactory(daoManagerFactory);
        beans.put("layerServiceManager", layerServiceManager);

        final InfoCardFactory infoCardFactory = new InfoCardFactory();
        infoCardFactory.setStyle(style);
        infoCardFactory.setDaoManagerFactory(daoManagerFactory);
        infoCardFactory.setSettingsManager(settingsManager);
        infoCardFactory.setPhotoManager(new PhotoManager(settingsManager));
        infoCardFactory.setMapContext(mapContext);
        infoCardFactory.setLayerManager(layerManager);
        // Stored so that other parts fetch this configured factory by name.
        beans.put("infoCardFactory", infoCardFactory);
        // A click beside the map's geometries shows a card with the point clicked.
        mapContext.getMap().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Every click on the map component reaches this handler; the card text shows the
                // pixel position of the click, not map coordinates.
                mapContext.showInfoCard(infoCardFactory.getMessageInfoCard("Точка карты: " + e.getX() + ", " + e.getY()),
                        e.getX(), e.getY());
            }
        });
        // A click that selects a geometry of a geo object shows the object's card (not the click
        // that ends a tool).
        mapEditor.addMouseListener(new MouseAdapter() {
            private boolean withTool;

            @Override
            public void mousePressed(MouseEvent e) {
                // Read at press time, so mouseClicked judges by the tool that was active when the
                // gesture began.
                withTool = mapEditor.getTool() != null;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left click counts, and only the first selected geometry, which must have
                // a geo object id.
                if (e.getButton() == MouseEvent.BUTTON1 && !withTool && !mapEditor.getSelected().isEmpty()
                        && mapEditor.getSelected().get(0).getGeoObjectId() != null) {
                    // The click position goes to the card factory as floats and to the map as
                    // ints.
                    showInfoCard(mapContext, infoCardFactory.getInfoCard(mapEditor.getSelected().get(0).getGeoObjectId(),
                            (float) e.getX(), (float) e.getY()), e.getX(), e.getY());
                }
            }
        });
        // The station search of the map tab: the places whose name starts with the text typed;
        // choosing one shows the card of its first stop.
        final JTextField stationSearch = new JTextField();
        final JPopupMenu stationPlaces = new JPopupMenu();
        // Not focusable, so the popup shown while the user types does not take focus from the text
        // field.
        stationPlaces.setFocusable(false);
        final RoutingObjectResolver routingObjectResolver = (RoutingObjectResolver) beans.get("routingObjectResolver");
        stationSearch.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Each key release rebuilds the popup from scratch: it is hidden, emptied,
                // refilled from the database, and shown again only if something matched.
                stationPlaces.setVisible(false);
                stationPlaces.removeAll();
                // A new DAO manager serves each keystroke and is closed once the list is built.
                DaoManagerDesktop daoManager = daoManagerFactory.createDaoManager();
                // At most 10 places are listed, and each result is cast to StationPlace.
                for (Object found : new DesktopAutoCompleteListFillStationPlace().fillList(stationSearch.getText(), daoManager, 10)) {
                    final StationPlace place = (StationPlace) found;
                    stationPlaces.add(new AbstractAction(place.getName()) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void actionPerformed(ActionEvent a) {
                            // The stations are resolved when an item is chosen, not when the list
                            // is built; with no stations nothing is shown.
                            Long[] stations = routingObjectResolver.findStationPlaceById(place.getId()).getStations();
                            if (stations.length > 0) {
                                // There is no click position here, so the card is laid at 0, 0,
                                // the map's top-left corner.
                                showInfoCard(mapContext, infoCardFactory.getInfoCard(stations[0], 0f, 0f), 0, 0);
                            }
                        }
                    });
                }
                daoManager.close();
                if (stationPlaces.getComponentCount() > 0) {
                    // Shown just below the text field.
                    stationPlaces.show(stationSearch, 0, stationSearch.getHeight());
                }
            }
        });

        JChromeTabbedPane tabbedPane = new JChromeTabbedPane(style);
        beans.put("tabbedPane", tabbedPane);
        JPanel mapTab = new JPanel(new BorderLayout());
        mapTab.add(stationSearch, BorderLayout.NORTH);
        mapTab.add(mapContext.getMap());
        // The map tab is added first, so it is the first tab; the layer panel follows it.
        tabbedPane.addClosableTab("Карта", mapTab);
        JLayerManager layerManagerPanel = new JLayerManager(layerServiceManager, layerManager);
        beans.put("layerManagerPanel", layerManagerPanel);
        tabbedPane.addClosableTab("Слои", layerManagerPanel);

        MessageViewPort messageViewPort = new MessageViewPort();
        // Registered with the message factory, so that messages sent through it appear in this
        // viewport.
        DesktopMessageFactory.getInstance().addMessageViewPort(messageViewPort);
        beans.put("messageViewPort", messageViewPort);

        JFrame frame = new JFrame("Cyneza");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.getContentPane().add(tabbedPane);
        JPanel overlay = new JPanel(new BorderLayout());
        overlay.setOpaque(false);
        overlay.add(messageViewPort, BorderLayout.SOUTH);
        frame.setGlassPane(overlay);
        // A glass pane is hidden until made visible; being non-opaque, it shows only the message
        // viewport along the bottom.
        overlay.setVisible(true);
        frame.setSize(1050, 700);
        // Centers the window on the screen.
        frame.setLocationRelativeTo(null);
        return frame;
    }

    /**
     * Lays the card on the map; getInfoCard gives no card for an object of another type.
     */
    private static void showInfoCard(MapContext mapContext, JInfoCard card, int x, int y) {
        if (card != null) {
            mapContext.showInfoCard(card, x, y);
        }
    }
}
