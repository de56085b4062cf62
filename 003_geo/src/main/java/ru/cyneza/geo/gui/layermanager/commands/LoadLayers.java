package ru.cyneza.geo.gui.layermanager.commands;

import java.io.IOException;
import java.util.List;

import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;
import ru.cyneza.geo.services.unified.ContextFactory;
import ru.cyneza.geo.services.unified.DefaultDocumentBuilder;
import ru.cyneza.geo.services.unified.DefaultXMLParser;
import ru.cyneza.geo.services.unified.ObjectTag;
import ru.cyneza.utils.ZipUtils;

/**
 * Adds the layers a layer server reply carries to a list of layers.
 */
public class LoadLayers {

    /**
     * A zipped reply holding "layersContext" tags, and the list its layers go to.
     */
    public static class LoadLayersFromArray {

        private final List<Layer> layers;
        private final byte[] context;

        public LoadLayersFromArray(List<Layer> layers, byte[] context) {
            this.layers = layers;
            this.context = context;
        }
    }

    public void execute(LoadLayersFromArray source) throws IOException {
        ContextFactory contextFactory = new ContextFactory();
        if (!contextFactory.read(ZipUtils.unZip(source.context), new DefaultXMLParser(new DefaultDocumentBuilder()))) {
            throw new IOException("The layers reply can`t be read");
        }
        for (ObjectTag tag : contextFactory.getObjectTags()) {
            if (tag.getObject() instanceof LayersContext) {
                for (LayerGroupContext group : ((LayersContext) tag.getObject()).getListGroupContext()) {
                    for (LayerContext layerContext : group.getLayersContext()) {
                        source.layers.add(new Layer(layerContext));
                    }
                }
            }
        }
    }
}
