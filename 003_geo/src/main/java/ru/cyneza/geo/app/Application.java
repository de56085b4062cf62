package ru.cyneza.geo.app;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ru.cyneza.geo.app.http.PhotoManager;
import ru.cyneza.geo.cad.MapEditor;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.components.browser.Directory;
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
import ru.cyneza.geo.services.routing2.legacy.DatabaseRoutingObjectResolver;
import ru.cyneza.geo.services.unified.ContextFactory;

/**
 * Start of the desktop client. It fills the bean registry the parts look up by name and opens
 * the main window: a tabbed pane whose first tab is the map, under an overlay that shows the
 * status messages. Everything the client keeps, the local database included, is in the work
 * folder (see Directory).
 */
public class Application {

    private static final Map<String, Object> beans = new HashMap<String, Object>();

    public static Object getBean(String name) {
        return beans.get(name);
    }

    public static void main(String[] args) {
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
        DaoManagerFactory daoManagerFactory = new DaoManagerFactory(new File(workDir, "db").getPath());
        beans.put("daoManagerFactory", daoManagerFactory);
        beans.put("routingObjectResolver", new DatabaseRoutingObjectResolver(daoManagerFactory.getEntityManagerFactory()));
        final MapContext mapContext = new MapContext();
        beans.put("mapContext", mapContext);
        beans.put("mapEditor", new MapEditor(mapContext.getMap()));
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
        beans.put("infoCardFactory", infoCardFactory);
        // The map renderer is not in this build, so a click finds no object: it shows a card
        // with the point clicked.
        mapContext.getMap().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                mapContext.showInfoCard(infoCardFactory.getMessageInfoCard("Точка карты: " + e.getX() + ", " + e.getY()),
                        e.getX(), e.getY());
            }
        });

        JChromeTabbedPane tabbedPane = new JChromeTabbedPane(style);
        beans.put("tabbedPane", tabbedPane);
        tabbedPane.addClosableTab("Карта", mapContext.getMap());
        JLayerManager layerManagerPanel = new JLayerManager(layerServiceManager, layerManager);
        beans.put("layerManagerPanel", layerManagerPanel);
        tabbedPane.addClosableTab("Слои", layerManagerPanel);

        MessageViewPort messageViewPort = new MessageViewPort();
        DesktopMessageFactory.getInstance().addMessageViewPort(messageViewPort);
        beans.put("messageViewPort", messageViewPort);

        JFrame frame = new JFrame("Cyneza");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.getContentPane().add(tabbedPane);
        JPanel overlay = new JPanel(new BorderLayout());
        overlay.setOpaque(false);
        overlay.add(messageViewPort, BorderLayout.SOUTH);
        frame.setGlassPane(overlay);
        overlay.setVisible(true);
        frame.setSize(1050, 700);
        frame.setLocationRelativeTo(null);
        return frame;
    }
}
