/*
 * Declares the byte-level operations of the layer update service. Each method takes one request
 * document and returns one reply document. Callers pass and receive raw byte arrays, so the
 * zipping and the building of the tag documents happen on either side of this interface.
 */
package ru.cyneza.plugin.layerservice;

/**
 * The user layers kept on the update server. Every request and every reply is a zipped XML
 * document of tags (see ru.cyneza.geo.models.layers.LayerServiceTags); each request carries the
 * "authentificationKey" of the user.
 */
public interface LayerService {

    /**
     * Stores the groups and layers of a "layersContext"; the reply maps their local ids to the
     * server's ids.
     */
    byte[] commit(byte[] request);

    /**
     * Mode "getList": the groups and layers the user may read. Mode "getLayers": the layers of
     * the given "remoteId" tags.
     */
    byte[] update(byte[] request);

    /**
     * Removes the groups and layers of the given "remoteId" tags.
     */
    byte[] delete(byte[] request);

    byte[] getRight(byte[] request);

    byte[] garantRight(byte[] request);
}
