package ru.cyneza.geo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.carcase.messages.JMessageLine;
import ru.cyneza.geo.gui.carcase.messages.Message;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.carcase.tabbedpane.JClosableTab;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.layers.DesktopGDContainer;
import ru.cyneza.geo.layers.DesktopStyle;
import ru.cyneza.geo.layers.DesktopStyleContainer;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;

/**
 * The desktop client as Application.start wires it, in a window shown on the test display.
 */
public class DesktopApplicationTest {

    private static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("geo.workdir", Files.createTempDirectory("geo-desktop").toString());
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
                frame.dispose();
                return null;
            }
        });
    }

    @Test
    public void tabOpensAnimatedAndCloses() throws Exception {
        final JChromeTabbedPane pane = (JChromeTabbedPane) Application.getBean("tabbedPane");
        final JClosableTab tab = onEdt(new Callable<JClosableTab>() {
            public JClosableTab call() {
                return pane.addClosableTab("Страница", new JPanel());
            }
        });
        assertEquals(0, tab.getPrefferedWidth());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab.getPrefferedWidth() == 180 && tab.getIcon().isVisible();
            }
        });
        int before = onEdt(new Callable<Integer>() {
            public Integer call() {
                assertEquals("the header is laid out at its animated width", 180, tab.getWidth() , 20);
                int count = pane.getTabCount();
                tab.closeTab();
                return count;
            }
        });
        assertEquals(before - 1, (int) onEdt(new Callable<Integer>() {
            public Integer call() {
                return pane.getTabCount();
            }
        }));
        assertEquals(-1, pane.indexOfTabComponent(tab));
    }

    @Test
    public void messagesShowAndHide() throws Exception {
        final DesktopMessageFactory messages = DesktopMessageFactory.getInstance();
        final MessageViewPort viewPort = (MessageViewPort) Application.getBean("messageViewPort");
        long loading = messages.showTemporalLoadingMessage("Загрузка");
        long info = messages.showInfoMessage("Готово", 300, 100);
        long error = messages.showErrorMessage("Сбой");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return viewPort.getComponentCount() == 3;
            }
        });
        assertTrue(text(viewPort, loading).contains("loading.gif"));
        messages.updateMessage(error, "Сбой связи");
        assertEquals("Сбой связи", text(viewPort, error));
        Thread.sleep(1000);
        assertFalse("the timed info message is gone", uids(viewPort).contains(info));
        assertTrue(uids(viewPort).contains(loading));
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
        LayerManager layers = (LayerManager) Application.getBean("layerManager");
        DesktopStyle style = new DesktopStyle();
        style.setStyleName("roads");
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
        DesktopStyle fromXml = (DesktopStyle) styles.getStyleFromXml(styles.getStyleXML(read));
        for (DesktopStyle s : new DesktopStyle[] { read, fromXml }) {
            assertEquals(new Color(10, 20, 30, 40), s.getColorFill());
            assertEquals(2.5f, s.getThikness(), 0);
            assertEquals(7.0, s.getMaxGeneralizationLevel(), 0);
            assertTrue(s.isGeneralizationPseudo3DEnabled());
        }
        assertEquals("buildings", descriptors.getDescriptor("buildings").getName());
        assertEquals("buildings", descriptors.getDescriptorFromXml(descriptors.getDescriptorXML(descriptor)).getName());
        assertNull(descriptors.getDescriptorFromXml(""));
    }

    private static List<Long> uids(MessageViewPort viewPort) {
        List<Long> uids = new ArrayList<Long>();
        synchronized (viewPort.getMessages()) {
            for (Message m : viewPort.getMessages()) {
                uids.add(m.getUID());
            }
        }
        return uids;
    }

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

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onEdt(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(onEdt(condition));
    }
}
