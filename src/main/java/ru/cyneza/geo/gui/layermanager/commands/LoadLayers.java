/*
 * Merges the layers of a LayerService reply into a list the caller owns. execute parses the bytes
 * with ContextFactory and checks the success tag. It then walks every object tag, and each one
 * tagged layerContext is matched by find: a match gets the new context, and anything else becomes
 * a new Layer appended to the list. The list is changed in place.
 */
package ru.cyneza.geo.gui.layermanager.commands;

import java.io.IOException;
import java.util.List;

import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.models.layers.LayerServiceTags;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.services.unified.ContextFactory;
import ru.cyneza.geo.services.unified.DefaultDocumentBuilder;
import ru.cyneza.geo.services.unified.DefaultXMLParser;
import ru.cyneza.geo.services.unified.ObjectTag;
import ru.cyneza.geo.services.unified.ObjectTagUtils;

/**
 * Puts the layers of the LayerService's "getLayers" reply into the client's layers: a layer the
 * client has already (the same "remoteId", or kept over a restart under the same name) is replaced
 * by the server's copy, any other is added.
 */
public class LoadLayers {
    private static final String LAYER_CONTEXT_TAG = "layerContext";
    private static final String REMOTE_ID_ATTRIBUTE = "remoteId";

    /**
     * The unzipped reply and the layers it goes to.
     */
    public static class LoadLayersFromArray {
        /**
         * execute adds to this list directly, so it must be mutable and is the caller's own.
         */
        private final List<Layer> layers;
        private final byte[] context;

        public LoadLayersFromArray(List<Layer> layers, byte[] context) {
            this.layers = layers;
            this.context = context;
        }
    }

    /**
     * A reply that can't be read, or that says the server refused, throws with the reason.
     */
    public void execute(LoadLayersFromArray source) throws IOException {
        ContextFactory contextFactory = new ContextFactory();
        if (!contextFactory.read(source.context, new DefaultXMLParser(new DefaultDocumentBuilder()))) {
            throw new IOException("Ответ сервера не прочитан");
        }
        // Only an explicit Boolean.TRUE passes. A missing success tag or a null value counts as a
        // refusal, and the information tag's text becomes the exception message.
        if (!Boolean.TRUE.equals(ObjectTagUtils.findFirstObject(LayerServiceTags.SUCCESSFUL_TAG,
                LayerServiceTags.SUCCESSFUL_TAG_CLASS, contextFactory.getObjectTags()))) {
            throw new IOException(ObjectTagUtils.findFirstObject(LayerServiceTags.INFORMATION_TAG,
                    LayerServiceTags.INFORMATION_TAG_CLASS, contextFactory.getObjectTags()));
        }
        for (ObjectTag tag : contextFactory.getObjectTags()) {
            if (LAYER_CONTEXT_TAG.equals(tag.getTag())) {
                LayerContext layerContext = (LayerContext) tag.getObject();
                Layer layer = find(source.layers, layerContext.getAttribute(REMOTE_ID_ATTRIBUTE), layerContext.getName());
                if (layer == null) {
                    source.layers.add(new Layer(layerContext));
                } else {
                    // The same Layer object stays in the list, so references to it held elsewhere
                    // now see the server's copy.
                    layer.setLayerContext(layerContext);
                }
            }
        }
    }

    private Layer find(List<Layer> layers, Object remoteId, String name) {
        for (Layer layer : layers) {
            Object id = layer.getLayerContext().getAttribute(REMOTE_ID_ATTRIBUTE);
            // A layer matches when its remoteId equals the reply's, or when it has no remoteId and
            // its name equals the reply's name. A reply without a remoteId never matches, so
            // execute always adds it as a new layer.
            if (remoteId != null && (remoteId.equals(id) || id == null && name.equals(layer.toString()))) {
                return layer;
            }
        }
        return null;
    }
}
