/*
 * Owns the style and descriptor containers and the in-memory list of user layers. The constructor
 * opens both containers on files in the work folder and loads the name-to-remoteId map if its file
 * exists. It then rebuilds one Layer for each stored descriptor, pairing it with the style and id
 * of the same name. saveLayers runs the other way: it pushes each layer's style and descriptor XML
 * back into the containers, records the remoteId by descriptor name and writes all three files.
 * getLayers returns the same list saveLayers reads, so layers added to it are saved.
 */
package ru.cyneza.geo.layers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.cyneza.container.serial.objectcontainer.AbstractObjectContainer;
import ru.cyneza.container.serial.objectcontainer.JavaSerializeObjectContainer;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.layers.LayerDescriptor;
import ru.cyneza.geo.models.layers.context.LayerContext;

/**
 * The stores of the map layers: the layer styles and the geometry container descriptors, each
 * kept in its own file of the work folder, and the user layers the client exchanges with the
 * update server. The layers are kept as their styles and descriptors: after a restart they are
 * there again, by the names of their descriptors, with the server ids ("remoteId") they were
 * fetched with, kept by those names in remoteIds.ser.
 */
public class LayerManager {

    private final DesktopStyleContainer styleContainer;
    private final DesktopGDContainer gdContainer;
    private final String remoteIdsFile;
    /**
     * The constructor replaces this map with the loaded one. It starts empty, so a first run
     * without the file still has a map to fill.
     */
    private HashMap<String, Long> remoteIds = new HashMap<String, Long>();
    private final List<Layer> layers = new ArrayList<Layer>();

    @SuppressWarnings("unchecked")
    public LayerManager(File workDir) {
        styleContainer = new DesktopStyleContainer(new File(workDir, "styles.ser").getPath());
        gdContainer = new DesktopGDContainer(new File(workDir, "descriptors.ser").getPath());
        remoteIdsFile = new File(workDir, "remoteIds.ser").getPath();
        // The map is read only if its file exists, so a first start keeps the empty map and does
        // not fail.
        if (new File(remoteIdsFile).exists()) {
            AbstractObjectContainer container = remoteIdsContainer(AbstractObjectContainer.State.READ);
            try {
                remoteIds = (HashMap<String, Long>) container.load();
            } finally {
                container.close();
            }
        }
        // the layers kept before: one for each descriptor, with the style and the server id of the
        // same name
        for (GeometryContainerDescriptor descriptor : gdContainer.getDescriptors()) {
            LayerDescriptor layer = new LayerDescriptor();
            layer.setName(descriptor.getName());
            layer.setStyleContainer(styleContainer);
            layer.setStyleObject(styleContainer.getStyle(descriptor.getName()));
            layer.setGdContainer(gdContainer);
            layer.setGeometryContainerDesciptor(descriptor);
            LayerContext context = new LayerContext(layer, LayerContext.SaveMode.STYLE_AND_GD);
            // A descriptor with no saved id gets a null remoteId attribute, since get returns null
            // for an absent key.
            context.setAttribute("remoteId", remoteIds.get(descriptor.getName()));
            layers.add(new Layer(context));
        }
    }

    /**
     * Keeps the style, the geometry descriptor and the server id of each layer with features (a
     * fetched one) in the files.
     */
    public void saveLayers() {
        for (Layer layer : layers) {
            LayerContext context = layer.getLayerContext();
            // Only contexts for which isLayer is true are stored; the others are skipped.
            if (context.isLayer()) {
                styleContainer.addStyle(styleContainer.getStyleFromXml(context.getStyleXml()));
                GeometryContainerDescriptor descriptor = gdContainer.getDescriptorFromXml(context.getGeometryDescriptorXml());
                gdContainer.addDescriptor(descriptor);
                // The key is the descriptor's name, the same key the constructor looks up, so the
                // id is found again after a restart.
                remoteIds.put(descriptor.getName(), (Long) context.getAttribute("remoteId"));
            }
        }
        styleContainer.saveAll();
        gdContainer.saveAll();
        AbstractObjectContainer container = remoteIdsContainer(AbstractObjectContainer.State.WRITE_CREATE_NEW);
        try {
            // The whole map is written at once, including ids that were loaded from earlier runs
            // and are still in it.
            container.save(remoteIds);
        } finally {
            container.close();
        }
    }

    /**
     * Each use gets a fresh serialization container on the ids file, set to the given state; the
     * caller closes it.
     */
    private AbstractObjectContainer remoteIdsContainer(AbstractObjectContainer.State state) {
        JavaSerializeObjectContainer container = new JavaSerializeObjectContainer();
        container.setFileName(remoteIdsFile);
        container.setState(state);
        return container;
    }

    public DesktopStyleContainer getStyleContainer() {
        return styleContainer;
    }

    public DesktopGDContainer getGDContainer() {
        return gdContainer;
    }

    public List<Layer> getLayers() {
        return layers;
    }
}
