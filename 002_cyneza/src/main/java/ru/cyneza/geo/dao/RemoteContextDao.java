package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.layers.RemoteContext;

public interface RemoteContextDao extends Dao<RemoteContext> {
}
