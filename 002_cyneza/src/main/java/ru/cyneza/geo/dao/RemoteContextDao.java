package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.layers.RemoteContextDesktop;

/**
 * The links of the client's layers to their copies on the layer server.
 */
public interface RemoteContextDao {

    RemoteContextDesktop findRemoteContexByLocalId(Long localId);

    void save(RemoteContextDesktop remoteContext);

    void merge(RemoteContextDesktop remoteContext);
}
