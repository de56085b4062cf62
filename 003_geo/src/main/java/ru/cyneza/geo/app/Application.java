package ru.cyneza.geo.app;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.gui.style.DefaultStyle;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.map.MapContext;

/**
 * Start of the desktop client. It fills the bean registry the parts look up by name and opens
 * the main window: a tabbed pane whose first tab is the map, under an overlay that shows the
 * status messages.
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
        Style style = new DefaultStyle();
        beans.put("style", style);
        File workDir = Directory.getWorkDir();
        MapContext mapContext = new MapContext();
        beans.put("mapContext", mapContext);
        beans.put("layerManager", new LayerManager(workDir));

        JChromeTabbedPane tabbedPane = new JChromeTabbedPane(style);
        beans.put("tabbedPane", tabbedPane);
        tabbedPane.addClosableTab("Карта", mapContext.getMap());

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
