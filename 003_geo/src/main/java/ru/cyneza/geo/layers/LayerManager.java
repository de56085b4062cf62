package ru.cyneza.geo.layers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.layers.LayerDescriptor;
import ru.cyneza.geo.models.layers.context.LayerContext;

/**
 * The stores of the map layers: the layer styles and the geometry container descriptors, each
 * kept in its own file of the work folder, and the user layers the client exchanges with the
 * update server. The layers are kept as their styles and descriptors: after a restart they are
 * there again, by the names of their descriptors.
 */
public class LayerManager {

    private final DesktopStyleContainer styleContainer;
    private final DesktopGDContainer gdContainer;
    private final List<Layer> layers = new ArrayList<Layer>();

    public LayerManager(File workDir) {
        styleContainer = new DesktopStyleContainer(new File(workDir, "styles.ser").getPath());
        gdContainer = new DesktopGDContainer(new File(workDir, "descriptors.ser").getPath());
        // the layers kept before: one for each descriptor, with the style of the same name
        for (GeometryContainerDescriptor descriptor : gdContainer.getDescriptors()) {
            LayerDescriptor layer = new LayerDescriptor();
            layer.setName(descriptor.getName());
            layer.setStyleContainer(styleContainer);
            layer.setStyleObject(styleContainer.getStyle(descriptor.getName()));
            layer.setGdContainer(gdContainer);
            layer.setGeometryContainerDesciptor(descriptor);
            layers.add(new Layer(new LayerContext(layer, LayerContext.SaveMode.STYLE_AND_GD)));
        }
    }

    /**
     * Keeps the style and the geometry descriptor of each layer with features (a fetched one) in
     * the files.
     */
    public void saveLayers() {
        for (Layer layer : layers) {
            LayerContext context = layer.getLayerContext();
            if (context.isLayer()) {
                styleContainer.addStyle(styleContainer.getStyleFromXml(context.getStyleXml()));
                gdContainer.addDescriptor(gdContainer.getDescriptorFromXml(context.getGeometryDescriptorXml()));
            }
        }
        styleContainer.saveAll();
        gdContainer.saveAll();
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
