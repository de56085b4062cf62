package ru.cyneza.geo.layers;

import java.io.File;

/**
 * The stores of the map layers: the layer styles and the geometry container descriptors, each
 * kept in its own file of the work folder.
 */
public class LayerManager {

    private final DesktopStyleContainer styleContainer;
    private final DesktopGDContainer gdContainer;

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
}
