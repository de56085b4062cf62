/*
 * Runs the desktop client against a real update server on the loopback address and exercises its
 * user-layer calls end to end. The class setup starts the server and creates two users through the
 * server's JPA factory. It then writes a settings file into a temporary work directory and starts
 * the application on the event thread. It also sends one context to the server: group 1 with local
 * layers 11 and 12, and the ungrouped group -1 with layer 13. Every test shares that server, the
 * sent layers and the application's LayerServiceManager. Tests that add layers of their own delete
 * them again, so the tree and right assertions elsewhere still hold. Teardown deletes whatever the
 * server still lists, removes the users, stops the server and disposes the frame.
 */
package ru.cyneza.geo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.cyneza.geo.app.DesktopApplicationTest.onEdt;
import static ru.cyneza.geo.app.DesktopApplicationTest.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.gui.carcase.messages.JMessageLine;
import ru.cyneza.geo.gui.carcase.messages.Message;
import ru.cyneza.geo.gui.carcase.messages.MessageViewPort;
import ru.cyneza.geo.gui.layermanager.JLayerManager;
import ru.cyneza.geo.gui.layermanager.RemoteElement;
import ru.cyneza.geo.gui.layermanager.RemoteRight;
import ru.cyneza.geo.gui.layermanager.RemoteUserRight;
import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.managers.ConnectionManager;
import ru.cyneza.geo.managers.LayerServiceManager;
import ru.cyneza.geo.managers.SettingsManager;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;
import ru.cyneza.geo.update.server.UpdateServer;
import ru.cyneza.geo.update.server.UpdateServerTest;
import ru.cyneza.plugin.layerservice.LayerService;
import ru.cyneza.utils.ZipUtils;

/**
 * The desktop client as Application.start wires it, with its settings pointed at an update server
 * started on 127.0.0.1: user layers sent, listed, fetched, shared and deleted.
 */
public class DesktopLayerSyncTest {
    private static UpdateServer server;
    private static EntityManagerFactory emf;
    /**
     * Every user made by user(), in creation order: index 0 is the author the client logs in as,
     * index 1 is the reader that rights are granted to; all are removed in stop.
     */
    private static final List<User> users = new ArrayList<User>();
    private static File workDir;
    private static JFrame frame;
    private static LayerServiceManager manager;
    /**
     * What sendContextToServer returned for the initial context; the first test expects exactly
     * [-1], the id of the ungrouped group.
     */
    private static List<Long> fakeGroups;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is passed here; settings() later writes the port the server reports through
        // getPort into the client's URL.
        server = UpdateServer.create("127.0.0.1", 0);
        server.start();
        emf = server.getRegistry().getService(EntityManagerFactory.class);
        User author = user("author");
        user("reader");
        workDir = Files.createTempDirectory("geo-layers").toFile();
        // The work directory and its settings file are prepared before Application.start; the
        // client-side layer managers built in the tests also read and write this directory.
        System.setProperty("geo.workdir", workDir.getPath());
        settings("settings.properties", author.getLogin(), author.getPassword());
        frame = onEdt(() -> Application.start());
        manager = (LayerServiceManager) Application.getBean("layerServiceManager");
        // Local ids 1, 11, 12 and 13 are the keys remoteId() later resolves to server ids, so the
        // tests depend on these exact numbers.
        fakeGroups = manager.sendContextToServer(new LayersContext(new ArrayList<LayerGroupContext>(Arrays.asList(
                group(1L, "Город", layer("Дороги", 11L), layer("Мосты", 12L)),
                group(-1L, "Без группы", layer("Реки", 13L))))));
    }

    @AfterClass
    public static void stop() throws Exception {
        List<RemoteElement> all = new ArrayList<RemoteElement>();
        for (RemoteElement group : manager.getAvailableLayers()) {
            // The -1 group is taken apart into its layers while every other group is passed whole,
            // so everything still listed is deleted.
            all.addAll(group.getRemoteId() < 0 ? group.getChildren() : Arrays.asList(group));
        }
        manager.delete(all);
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        for (User user : users) {
            // Each user is looked up again in this manager because the objects in the list were
            // persisted by managers that are already closed, and remove needs a managed entity.
            em.remove(em.find(User.class, user.getId()));
        }
        em.getTransaction().commit();
        em.close();
        server.stop();
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    private static User user(String login) {
        User user = new User();
        // The nanoTime suffix makes each login differ from those of earlier runs against the same
        // database, while the password is built from the unsuffixed name.
        user.setLogin(login + System.nanoTime());
        user.setPassword("key of " + login);
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(user);
        em.getTransaction().commit();
        em.close();
        users.add(user);
        return user;
    }

    private static File settings(String name, String login, String key) throws Exception {
        File file = new File(workDir, name);
        try (Writer writer = new FileWriter(file)) {
            // Three properties: the server URL with its actual port, the login, and the password
            // written as the key; refusedCallsShowTheServersMessage reuses this with a wrong key.
            writer.write("updateserver.url=http://127.0.0.1:" + server.getPort() + "/\nlogin=" + login + "\nkey=" + key
                    + "\n");
        }
        return file;
    }

    private static LayerContext layer(String name, long localId) {
        return UpdateServerTest.layer(name, localId, null, Collections.<Long>emptyList(), 1L, 2L);
    }

    private static LayerGroupContext group(long id, String name, LayerContext... layers) {
        return new LayerGroupContext(id, null, name, new ArrayList<LayerContext>(Arrays.asList(layers)));
    }

    /**
     * Reads, through the desktop DAO, the server id that a sent local context was linked to, and
     * closes the DAO manager even when the lookup throws.
     */
    private static Long remoteId(long localId) {
        DaoManagerDesktop dm = ((DaoManagerFactory) Application.getBean("daoManagerFactory")).createDaoManager();
        try {
            return dm.getRemoteContextDao().findRemoteContexByLocalId(localId).getRemoteId();
        } finally {
            dm.close();
        }
    }

    private static RemoteElement element(Long remoteId) {
        // Only the remote id is filled in; the delete, right and update calls in this class are
        // given nothing else.
        return new RemoteElement(remoteId, null, null, null, null, null, null, null, null);
    }

    /** Each group as its remote id, name and the remote ids of its layers, in their order. */
    private static List<List<Object>> tree() {
        List<List<Object>> tree = new ArrayList<List<Object>>();
        for (RemoteElement group : manager.getAvailableLayers()) {
            List<Long> layers = new ArrayList<Long>();
            for (RemoteElement layer : group.getChildren()) {
                layers.add(layer.getRemoteId());
            }
            // Layer ids are sorted ascending, so assertions can compare against min and max
            // instead of the server's order; groups keep the order the server returns.
            Collections.sort(layers);
            List<Object> ids = new ArrayList<Object>(Arrays.asList(group.getRemoteId(), group.toString()));
            ids.addAll(layers);
            tree.add(ids);
        }
        return tree;
    }

    /** How many messages with that text are shown. */
    private static int shown(String text) {
        int count = 0;
        MessageViewPort viewPort = (MessageViewPort) Application.getBean("messageViewPort");
        // The message list is iterated while holding its own monitor.
        synchronized (viewPort.getMessages()) {
            for (Message message : viewPort.getMessages()) {
                count += text.equals(((JMessageLine) message).getText()) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void sentLayersAreLinkedToTheirRemoteIds() {
        assertEquals(Arrays.asList(-1L), fakeGroups);
        List<Long> ids = Arrays.asList(remoteId(1L), remoteId(11L), remoteId(12L), remoteId(13L));
        // The group and its three layers must each be linked to a distinct server id.
        assertEquals(4, new HashSet<Long>(ids).size());
        DaoManagerDesktop dm = ((DaoManagerFactory) Application.getBean("daoManagerFactory")).createDaoManager();
        assertTrue(dm.getRemoteContextDao().findRemoteContexByLocalId(1L).isGroup());
        assertFalse(dm.getRemoteContextDao().findRemoteContexByLocalId(11L).isGroup());
        dm.close();
    }

    @Test
    public void availableLayersAreAGroupTreeWithUngroupedLayersInGroupMinusOne() {
        List<List<Object>> tree = tree();
        assertTrue(tree.toString(), tree.contains(Arrays.<Object>asList(remoteId(1L), "Город",
                Math.min(remoteId(11L), remoteId(12L)), Math.max(remoteId(11L), remoteId(12L)))));
        // The ungrouped -1 group must come last in the server's list, holding only layer 13.
        assertEquals(Arrays.<Object>asList(-1L, "Без группы", remoteId(13L)), tree.get(tree.size() - 1));
    }

    /**
     * Through the layer manager tab: the server's tree shown, a group chosen, its layers fetched
     * and kept over a restart; fetched again, a layer replaces its copy.
     */
    @Test
    public void layersOfAGroupAreFetchedIntoTheLocalLayers() throws Exception {
        Container panel = (Container) Application.getBean("layerManagerPanel");
        // find returns the first JTree and JList in a depth-first walk, which the tests take to be
        // the server tree and the local layer list.
        JTree tree = (JTree) find(panel, JTree.class, null);
        JList<?> local = (JList<?>) find(panel, JList.class, null);
        onEdt(() -> {
            ((AbstractButton) find(panel, AbstractButton.class, "Слои сервера")).doClick();
            return null;
        });
        // Waits until the server tree is loaded with group "Город" as its first row, so that row 0
        // can be selected below.
        waitFor(() -> tree.getRowCount() >= 3 && "Город".equals(tree.getPathForRow(0).getLastPathComponent().toString()));
        onEdt(() -> {
            tree.setSelectionRow(0);
            ((AbstractButton) find(panel, AbstractButton.class, "Загрузить")).doClick();
            return null;
        });
        // Fetching group "Город" must put its two layers into the local list.
        waitFor(() -> local.getModel().getSize() == 2);
        // A new LayerManager on the same work directory stands for a restart; a panel built on it
        // must show the two fetched layers again.
        LayerManager restarted = new LayerManager(workDir);
        JList<?> kept = onEdt(() -> (JList<?>) find(new JLayerManager(manager, restarted), JList.class, null));
        waitFor(() -> kept.getModel().getSize() == 2);
        // Fetching layer 11 once more must replace its kept copy, leaving two layers rather than
        // three.
        manager.updateLayers(restarted.getLayers(), Arrays.asList(element(remoteId(11L))));
        assertEquals("a kept layer fetched again is replaced", 2, restarted.getLayers().size());
        List<Layer> layers = ((LayerManager) Application.getBean("layerManager")).getLayers();
        manager.updateLayers(layers, Arrays.asList(element(remoteId(11L))));
        assertEquals(2, layers.size());
        // The fetched order is not fixed, so the "Дороги" layer is picked by name.
        LayerContext roads = layers.get(layers.get(0).toString().equals("Дороги") ? 0 : 1).getLayerContext();
        assertEquals(new HashSet<String>(Arrays.asList("Дороги", "Мосты")),
                new HashSet<String>(Arrays.asList(layers.get(0).toString(), layers.get(1).toString())));
        // The fetched layer carries its server id as the "remoteId" attribute, along with two
        // features.
        assertEquals(Arrays.<Object>asList(remoteId(11L), 2), Arrays.<Object>asList(roads.getAttribute("remoteId"),
                roads.getFeatures().size()));
    }

    /**
     * Through the layer manager tab: a layer chosen in the client's list is sent.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void chosenLocalLayersAreSent() throws Exception {
        Container panel = (Container) Application.getBean("layerManagerPanel");
        JList<Layer> local = (JList<Layer>) find(panel, JList.class, null);
        onEdt(() -> {
            ((DefaultListModel<Layer>) local.getModel()).addElement(new Layer(layer("Озёра", 21L)));
            local.setSelectedIndex(local.getModel().getSize() - 1);
            ((AbstractButton) find(panel, AbstractButton.class, "Отправить")).doClick();
            return null;
        });
        JTree tree = (JTree) find(panel, JTree.class, null);
        waitFor(() -> tree.getRowCount() > 0 && tree.getNextMatch("Озёра", 0, Position.Bias.Forward) != null);
        // Removed again so the tree and delete checks in other tests see only their own layers.
        manager.delete(Arrays.asList(element(remoteId(21L))));
    }

    /**
     * Through the layer manager tab: a fetched layer sent back, twice and after a restart, updates
     * its server layer; no link without a local id is kept.
     */
    @Test
    public void fetchedLayerSentBackUpdatesItsServerLayer() throws Exception {
        manager.sendContextToServer(new LayersContext(new ArrayList<LayerGroupContext>(Arrays.asList(
                group(-1L, "Без группы", layer("Пруды", 31L))))));
        // A separate directory so that this panel's layer manager starts without the layers
        // fetched by other tests.
        File dir = Files.createTempDirectory("geo-layers-kept").toFile();
        Container panel = onEdt(() -> new JLayerManager(manager, new LayerManager(dir)));
        JTree tree = (JTree) find(panel, JTree.class, null);
        onEdt(() -> {
            ((AbstractButton) find(panel, AbstractButton.class, "Слои сервера")).doClick();
            return null;
        });
        waitFor(() -> tree.getRowCount() > 0 && tree.getNextMatch("Пруды", 0, Position.Bias.Forward) != null);
        onEdt(() -> {
            tree.setSelectionPath(tree.getNextMatch("Пруды", 0, Position.Bias.Forward));
            ((AbstractButton) find(panel, AbstractButton.class, "Загрузить")).doClick();
            return null;
        });
        // Each send must leave exactly one "Пруды" on the server, so sending a fetched layer back
        // updates its server layer instead of adding a copy; the third send goes through a fresh
        // panel on the same directory.
        assertEquals("fetched", 1, sendFirstLayer(panel));
        assertEquals("sent again", 1, sendFirstLayer(panel));
        assertEquals("kept over a restart", 1, sendFirstLayer(onEdt(() -> new JLayerManager(manager, new LayerManager(dir)))));
        EntityManager em = ((DaoManagerFactory) Application.getBean("daoManagerFactory")).getEntityManagerFactory()
                .createEntityManager();
        // Every RemoteContextDesktop row must still have a local id after these sends.
        assertEquals(0L, em.createQuery("select count(o) from RemoteContextDesktop o where o.localId is null")
                .getSingleResult());
        em.close();
        manager.delete(Arrays.asList(element(remoteId(31L))));
    }

    /** Sends the panel's one local layer; how many layers "Пруды" the server then lists. */
    private static int sendFirstLayer(Container panel) throws Exception {
        JList<?> local = (JList<?>) find(panel, JList.class, null);
        JTree tree = (JTree) find(panel, JTree.class, null);
        // The panel must hold exactly one local layer before it is sent.
        waitFor(() -> local.getModel().getSize() == 1);
        onEdt(() -> {
            ((DefaultMutableTreeNode) tree.getModel().getRoot()).removeAllChildren();
            ((DefaultTreeModel) tree.getModel()).reload();
            local.setSelectedIndex(0);
            ((AbstractButton) find(panel, AbstractButton.class, "Отправить")).doClick();
            return null;
        });
        waitFor(() -> tree.getRowCount() > 0);
        return onEdt(() -> {
            int copies = 0;
            // Counts matching rows among those the tree currently shows.
            for (int i = 0; i < tree.getRowCount(); i++) {
                copies += "Пруды".equals(tree.getPathForRow(i).getLastPathComponent().toString()) ? 1 : 0;
            }
            return copies;
        });
    }

    /**
     * Depth-first search returning the first component of the given type, or null; when text is
     * given the match is cast to AbstractButton, so text may only be passed for button types.
     */
    private static Component find(Container container, Class<?> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return c;
            }
            Component found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sharingRightsAreReadAndGranted() {
        RemoteRight right = manager.getRightFor(element(remoteId(11L)));
        // A freshly sent layer has no public read and no per-user rights.
        assertEquals(Arrays.asList("Дороги", false, 0), Arrays.asList(right.getElementName(), right.isPublicRead(),
                right.getUsersRight().size()));
        // The reader is granted read and modify but not admin, and the right is then read back
        // from the server.
        right.getUsersRight().add(new RemoteUserRight(users.get(1).getLogin(), true, true, false));
        manager.garantRightFor(right);
        RemoteUserRight reader = manager.getRightFor(element(remoteId(11L))).getUsersRight().get(0);
        assertEquals(Arrays.asList(users.get(1).getLogin(), true, true, false), Arrays.asList(reader.getLogin(),
                reader.isCanRead(), reader.isCanModify(), reader.isAdmin()));
    }

    @Test
    public void deletedLayerIsNoLongerListed() {
        manager.sendContextToServer(new LayersContext(new ArrayList<LayerGroupContext>(Arrays.asList(
                group(-1L, "Без группы", layer("Временный", 99L))))));
        assertTrue(tree().toString().contains(remoteId(99L).toString()));
        manager.delete(Arrays.asList(element(remoteId(99L))));
        assertFalse(tree().toString().contains(remoteId(99L).toString()));
    }

    /**
     * A wrong key: the server's message is shown, for a delete too. A reply without "successful"
     * is an unknown error.
     */
    @Test
    public void refusedCallsShowTheServersMessage() throws Exception {
        // The real connection worker and layer service are kept and restored in finally, so later
        // tests run against the working server.
        ConnectionManager own = manager.getConnectionWorker();
        LayerService service = manager.getLayerService();
        try {
            manager.setConnectionWorker(new ConnectionManager(new SettingsManager(settings("wrong.properties",
                    users.get(0).getLogin(), "wrong"))));
            // A refused call returns null from getAvailableLayers and shows the server's message
            // once; messages accumulate, so the delete raises the count to two.
            assertNull(manager.getAvailableLayers());
            assertEquals(1, shown("Ошибка: Неверный ключ авторизации"));
            manager.delete(Arrays.asList(element(remoteId(12L))));
            assertEquals(2, shown("Ошибка: Неверный ключ авторизации"));

            manager.setLayerService((LayerService) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {LayerService.class}, (proxy, method, args) -> ZipUtils.zip("<context/>".getBytes())));
            assertNull(manager.getAvailableLayers());
            assertEquals(1, shown("Ошибка: Произошла неизвестная ошибка"));
        } finally {
            manager.setConnectionWorker(own);
            manager.setLayerService(service);
        }
    }
}
