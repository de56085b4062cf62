/*
 * Builds a split view with the client's layers in a list on the left, the server's groups and
 * layers in a tree on the right, and a row of buttons underneath. Each button reads the current
 * selection on the event thread before queueing its work on the worker, so a queued call uses the
 * selection from the moment of the press. Results reach Swing through invokeLater:
 * showRemoteLayers rebuilds the tree and showLocalLayers refills the list model. The rights dialog
 * runs on the event thread, and its answer goes back to the worker to be sent.
 */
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

import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.managers.LayerServiceManager;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;

/**
 * The layer manager: the client's user layers beside the tree of groups and layers the update
 * server offers. Its buttons list the server's, fetch, delete and share the ones chosen in the
 * tree, and send the client's layers chosen in the list; the fetched ones are kept in the
 * LayerManager's files. The calls to the server run one after another off the event thread; the
 * client's layer list is only touched there.
 */
public class JLayerManager extends JPanel {
    private static final long serialVersionUID = 1L;

    private final LayerServiceManager layerServiceManager;
    private final LayerManager layerManager;
    /**
     * A single daemon thread: server calls queue in the order they are made and do not keep the
     * JVM running at exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "layer-service");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Filled only on the event thread by showLocalLayers; the list draws each Layer with the
     * default renderer, which uses toString.
     */
    private final DefaultListModel<Layer> localLayers = new DefaultListModel<Layer>();
    private final JList<Layer> list = new JList<Layer>(localLayers);
    /**
     * A hidden root; its children are group nodes that hold layer nodes, all with RemoteElement
     * user objects.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(root);

    public JLayerManager(final LayerServiceManager layerServiceManager, final LayerManager layerManager) {
        super(new BorderLayout());
        this.layerServiceManager = layerServiceManager;
        this.layerManager = layerManager;
        tree.setRootVisible(false);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list),
                new JScrollPane(tree)), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        // Reloads the server's tree and ignores the selection.
        buttons.add(button("Слои сервера", false, new Call() {
            public void run(List<RemoteElement> selected) {
                showRemoteLayers();
            }
        }));
        // Groups stand for their layers here, so choosing a group fetches all of its layers. They
        // go to updateLayers with the current layers, saveLayers stores the result, and the list
        // reloads.
        buttons.add(button("Загрузить", true, new Call() {
            public void run(List<RemoteElement> selected) {
                layerServiceManager.updateLayers(layerManager.getLayers(), selected);
                layerManager.saveLayers();
                showLocalLayers();
            }
        }));
        // Deletes the chosen elements as they are, a group as a group unless its id is negative,
        // then reloads the tree.
        buttons.add(button("Удалить", false, new Call() {
            public void run(List<RemoteElement> selected) {
                layerServiceManager.delete(selected);
                showRemoteLayers();
            }
        }));
        // Rights are fetched for the first chosen element only; the dialog opens on the event
        // thread, and a null answer opens nothing.
        buttons.add(button("Права", false, new Call() {
            public void run(List<RemoteElement> selected) {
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
        JButton send = new JButton("Отправить");
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Read here on the event thread, before the worker runs.
                final ArrayList<LayerContext> chosen = new ArrayList<LayerContext>();
                for (Layer layer : list.getSelectedValuesList()) {
                    chosen.add(layer.getLayerContext());
                }
                executor.execute(new Runnable() {
                    public void run() {
                        // the client's layers have no group: they go in the group -1
                        if (layerServiceManager.sendContextToServer(new LayersContext(new ArrayList<LayerGroupContext>(
                                Arrays.asList(new LayerGroupContext(-1L, null, "Без группы", chosen))))) != null) {
                            // The tree reloads only when the send returns a non-null result.
                            showRemoteLayers();
                        }
                    }
                });
            }
        });
        buttons.add(send);
        add(buttons, BorderLayout.SOUTH);
        showLocalLayers();
    }

    /**
     * A call to the server with what the tree had chosen when its button was pressed.
     */
    private interface Call {
        void run(List<RemoteElement> selected);
    }

    /**
     * groupsAsLayers decides whether a chosen group stands for its layers. The selection is copied
     * when the button is pressed, so later changes to the tree do not affect a queued call.
     */
    private JButton button(String text, final boolean groupsAsLayers, final Call call) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final List<RemoteElement> selected = selected(groupsAsLayers);
                executor.execute(new Runnable() {
                    public void run() {
                        call.run(selected);
                    }
                });
            }
        });
        return button;
    }

    private void showRemoteLayers() {
        // Runs on the worker: the fetch happens there, and only the tree update is posted to the
        // event thread.
        final List<RemoteElement> groups = layerServiceManager.getAvailableLayers();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                root.removeAllChildren();
                // A null answer leaves the tree empty.
                for (RemoteElement group : groups == null ? new ArrayList<RemoteElement>() : groups) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
                    for (RemoteElement layer : group.getChildren()) {
                        node.add(new DefaultMutableTreeNode(layer));
                    }
                    root.add(node);
                }
                ((DefaultTreeModel) tree.getModel()).reload();
                // getRowCount grows as each group opens, so the loop also reaches the rows below
                // it and every group ends up expanded.
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
            }
        });
    }

    private void showLocalLayers() {
        // The list is copied on the calling thread, so the event thread later fills the model from
        // this snapshot even if the LayerManager's list changes.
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
     * The groups and layers chosen in the tree. The group of the layers without one (-1), which
     * the server does not keep, stands for its layers, and so does any group if groupsAsLayers.
     */
    private List<RemoteElement> selected(boolean groupsAsLayers) {
        List<RemoteElement> selected = new ArrayList<RemoteElement>();
        TreePath[] paths = tree.getSelectionPaths();
        // With nothing chosen, getSelectionPaths returns null, which is treated as an empty
        // selection.
        for (TreePath path : paths == null ? new TreePath[0] : paths) {
            RemoteElement element = (RemoteElement) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            // An element counts as a group when its children are non-null. Choosing a group with a
            // negative id and layers 5 and 7 yields 5 and 7 even when groupsAsLayers is false.
            boolean asLayers = element.getChildren() != null && (groupsAsLayers || element.getRemoteId() < 0);
            for (RemoteElement e : asLayers ? element.getChildren() : Arrays.asList(element)) {
                // Drops duplicates by equals: a group and one of its layers chosen together give
                // that layer once.
                if (!selected.contains(e)) {
                    selected.add(e);
                }
            }
        }
        return selected;
    }

    /**
     * Shows the rights and sends them back as edited.
     */
    private void editRight(RemoteRight right) {
        // Boolean.TRUE.equals leaves the box unchecked when the flag is null.
        JCheckBox publicRead = new JCheckBox("Чтение для всех", Boolean.TRUE.equals(right.isPublicRead()));
        JCheckBox publicModify = new JCheckBox("Изменение для всех", Boolean.TRUE.equals(right.isPublicModify()));
        final DefaultTableModel users = new DefaultTableModel(new Object[] {"Пользователь", "Чтение", "Изменение",
                "Управление"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int column) {
                // Boolean columns make JTable draw and edit the cells as checkboxes.
                return column == 0 ? String.class : Boolean.class;
            }
        };
        for (RemoteUserRight user : right.getUsersRight()) {
            users.addRow(new Object[] {user.getLogin(), user.isCanRead(), user.isCanModify(), user.isAdmin()});
        }
        JButton add = new JButton("Добавить пользователя");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row starts with an empty login and read access only.
                users.addRow(new Object[] {"", true, false, false});
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        JPanel flags = new JPanel(new GridLayout(1, 0));
        flags.add(publicRead);
        flags.add(publicModify);
        panel.add(flags, BorderLayout.NORTH);
        JTable table = new JTable(users);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(add, BorderLayout.SOUTH);
        // The dialog blocks until it is closed; any answer but OK discards the edits.
        if (JOptionPane.showConfirmDialog(this, panel, right.getElementName(), JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        // Commits a cell still being edited, so a login or checkbox changed last is in the model
        // before the rows are read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // The new RemoteRight carries only the id, the two public flags and the table rows as they
        // stand.
        final RemoteRight granted = new RemoteRight();
        granted.setRemoteId(right.getRemoteId());
        granted.setPublicRead(publicRead.isSelected());
        granted.setPublicModify(publicModify.isSelected());
        for (int i = 0; i < users.getRowCount(); i++) {
            granted.getUsersRight().add(new RemoteUserRight((String) users.getValueAt(i, 0),
                    (Boolean) users.getValueAt(i, 1), (Boolean) users.getValueAt(i, 2), (Boolean) users.getValueAt(i, 3)));
        }
        // Sent on the worker, because editRight itself runs on the event thread.
        executor.execute(new Runnable() {
            public void run() {
                layerServiceManager.garantRightFor(granted);
            }
        });
    }
}
