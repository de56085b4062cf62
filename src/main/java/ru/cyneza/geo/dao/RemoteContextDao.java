/*
 * Data access whose inherited operations cover RemoteContext, with the desktop links handled by
 * the extra methods.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.layers.RemoteContext;
import ru.cyneza.geo.models.layers.RemoteContextDesktop;

/**
 * The layers and groups the update server keeps (RemoteContext) and, in the desktop client's
 * local database, the links of the client's own layers and groups to them (RemoteContextDesktop).
 */
public interface RemoteContextDao extends Dao<RemoteContext> {

    /**
     * The link of the desktop layer or group with that local id, null if it has none.
     */
    RemoteContextDesktop findRemoteContexByLocalId(Long localId);

    /**
     * Overloads of save and merge for RemoteContextDesktop, beside the inherited ones that take
     * RemoteContext.
     */
    void save(RemoteContextDesktop remoteContext);

    void merge(RemoteContextDesktop remoteContext);
}
