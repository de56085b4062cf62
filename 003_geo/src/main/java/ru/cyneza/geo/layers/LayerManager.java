package ru.cyneza.geo.layers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The stores of the map layers: the layer styles and the geometry container descriptors, each
 * kept in its own file of the work folder, and the user layers the client exchanges with the
 * update server.
 */
public class LayerManager {

    private final DesktopStyleContainer styleContainer;
    private final DesktopGDContainer gdContainer;
    private final List<Layer> layers = new ArrayList<Layer>();

    public LayerManager(File workDir) {
        styleContainer = new DesktopStyleContainer(new File(workDir, "styles.ser").getPath());
        gdContainer = new DesktopGDContainer(new File(workDir, "descriptors.ser").getPath());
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
