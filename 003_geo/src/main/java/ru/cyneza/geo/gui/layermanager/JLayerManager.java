package ru.cyneza.geo.gui.layermanager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.managers.LayerServiceManager;
import ru.cyneza.geo.models.layers.RemoteContextDesktop;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;

/**
 * The layer manager: the client's user layers beside the tree of groups and layers the update
 * server offers. Its buttons send the client's layers, list the server's, fetch, delete and share
 * the ones chosen in the tree. The calls to the server run one after another off the event
 * thread; the client's layer list is only touched there.
 */
public class JLayerManager extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final String LOCAL_ID = "localId";
    private static final String REMOTE_ID = "remoteId";

    private final LayerServiceManager layerServiceManager;
    private final LayerManager layerManager;
    private final DaoManagerFactory daoManagerFactory;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "layer-service");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final DefaultListModel<Layer> localLayers = new DefaultListModel<Layer>();
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(root);

    public JLayerManager(LayerServiceManager layerServiceManager, LayerManager layerManager,
            DaoManagerFactory daoManagerFactory) {
        super(new BorderLayout());
        this.layerServiceManager = layerServiceManager;
        this.layerManager = layerManager;
        this.daoManagerFactory = daoManagerFactory;
        tree.setRootVisible(false);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(new JList<Layer>(localLayers)),
                new JScrollPane(tree)), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        buttons.add(button("Отправить", new Runnable() {
            public void run() {
                send();
            }
        }));
        buttons.add(button("Слои сервера", new Runnable() {
            public void run() {
                showRemoteLayers();
            }
        }));
        buttons.add(button("Загрузить", new Runnable() {
            public void run() {
                layerServiceManager.updateLayers(layerManager.getLayers(), selectedLayers());
                showLocalLayers();
            }
        }));
        buttons.add(button("Удалить", new Runnable() {
            public void run() {
                layerServiceManager.delete(selectedLayers());
                showRemoteLayers();
            }
        }));
        buttons.add(button("Права", new Runnable() {
            public void run() {
                List<RemoteElement> selected = selectedLayers();
                if (!selected.isEmpty()) {
                    final RemoteRight right = layerServiceManager.getRightFor(selected.get(0));
                    if (right != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                editRight(right);
                            }
                        });
                    }
                }
            }
        }));
        add(buttons, BorderLayout.SOUTH);
    }

    private JButton button(String text, final Runnable call) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                executor.execute(call);
            }
        });
        return button;
    }

    /**
     * Sends every layer of the client, outside any group. A layer sent before goes with the
     * remote id its local id is linked to, so the server updates its copy.
     */
    private void send() {
        ArrayList<LayerContext> layers = new ArrayList<LayerContext>();
        DaoManagerDesktop daoManager = daoManagerFactory.createDaoManager();
        try {
            for (Layer layer : layerManager.getLayers()) {
                LayerContext layerContext = layer.getLayerContext();
                RemoteContextDesktop link = daoManager.getRemoteContextDao()
                        .findRemoteContexByLocalId((Long) layerContext.getAttribute(LOCAL_ID));
                if (link != null) {
                    layerContext.setAttribute(REMOTE_ID, link.getRemoteId());
                }
                layers.add(layerContext);
            }
        } finally {
            daoManager.close();
        }
        layerServiceManager.sendContextToServer(new LayersContext(new ArrayList<LayerGroupContext>(Arrays.asList(
                new LayerGroupContext(-1L, null, "Без группы", layers)))));
    }

    private void showRemoteLayers() {
        final List<RemoteElement> groups = layerServiceManager.getAvailableLayers();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                root.removeAllChildren();
                for (RemoteElement group : groups == null ? new ArrayList<RemoteElement>() : groups) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
                    for (RemoteElement layer : group.getChildren()) {
                        node.add(new DefaultMutableTreeNode(layer));
                    }
                    root.add(node);
                }
                ((DefaultTreeModel) tree.getModel()).reload();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
            }
        });
    }

    private void showLocalLayers() {
        final List<Layer> layers = new ArrayList<Layer>(layerManager.getLayers());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                localLayers.clear();
                for (Layer layer : layers) {
                    localLayers.addElement(layer);
                }
            }
        });
    }

    /**
     * The layers chosen in the tree; a group stands for its layers, so the group of layers
     * without one (-1), which the server does not keep, can be chosen too.
     */
    private List<RemoteElement> selectedLayers() {
        List<RemoteElement> layers = new ArrayList<RemoteElement>();
        TreePath[] paths = tree.getSelectionPaths();
        for (TreePath path : paths == null ? new TreePath[0] : paths) {
            RemoteElement element = (RemoteElement) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            List<RemoteElement> children = element.getChildren();
            for (RemoteElement layer : children == null ? Arrays.asList(element) : children) {
                if (!layers.contains(layer)) {
                    layers.add(layer);
                }
            }
        }
        return layers;
    }

    /**
     * Shows the rights and sends them back as edited.
     */
    private void editRight(RemoteRight right) {
        JCheckBox publicRead = new JCheckBox("Чтение для всех", Boolean.TRUE.equals(right.isPublicRead()));
        JCheckBox publicModify = new JCheckBox("Изменение для всех", Boolean.TRUE.equals(right.isPublicModify()));
        final DefaultTableModel users = new DefaultTableModel(new Object[] {"Пользователь", "Чтение", "Изменение",
                "Управление"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? String.class : Boolean.class;
            }
        };
        for (RemoteUserRight user : right.getUsersRight()) {
            users.addRow(new Object[] {user.getLogin(), user.isCanRead(), user.isCanModify(), user.isAdmin()});
        }
        JButton add = new JButton("Добавить пользователя");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                users.addRow(new Object[] {"", true, false, false});
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        JPanel flags = new JPanel(new GridLayout(1, 0));
        flags.add(publicRead);
        flags.add(publicModify);
        panel.add(flags, BorderLayout.NORTH);
        panel.add(new JScrollPane(new JTable(users)), BorderLayout.CENTER);
        panel.add(add, BorderLayout.SOUTH);
        if (JOptionPane.showConfirmDialog(this, panel, right.getElementName(), JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        final RemoteRight granted = new RemoteRight();
        granted.setRemoteId(right.getRemoteId());
        granted.setPublicRead(publicRead.isSelected());
        granted.setPublicModify(publicModify.isSelected());
        for (int i = 0; i < users.getRowCount(); i++) {
            granted.getUsersRight().add(new RemoteUserRight((String) users.getValueAt(i, 0),
                    (Boolean) users.getValueAt(i, 1), (Boolean) users.getValueAt(i, 2), (Boolean) users.getValueAt(i, 3)));
        }
        executor.execute(new Runnable() {
            public void run() {
                layerServiceManager.garantRightFor(granted);
            }
        });
    }
}
