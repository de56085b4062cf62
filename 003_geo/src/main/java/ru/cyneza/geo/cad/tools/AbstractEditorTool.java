package ru.cyneza.geo.cad.tools;

import java.util.ArrayList;
import java.util.List;

import ru.cyneza.geo.geom.Geometry;

/**
 * A map editor tool. It is driven by next with each pointer event, shows its work through
 * getGeometry, and hands each geometry it changes to its update listeners, any of which may
 * refuse the change.
 */
public abstract class AbstractEditorTool {

    public interface UpdateListener {

        boolean updateGeometry(Geometry<?> geometry);
    }

    private final List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * Returns false when a listener refused the change.
     */
    protected boolean fireUpdateGeometry(Geometry<?> geometry) {
        boolean accepted = true;
        for (UpdateListener listener : updateListeners) {
            accepted &= listener.updateGeometry(geometry);
        }
        return accepted;
    }

    /**
     * Drops the work in progress.
     */
    public void reset() {
        resetAction();
    }

    public abstract Geometry<?> getGeometry();

    public abstract boolean isGeometryExists();

    public abstract void next(EditorEvent e);

    public abstract void redoAction();

    public abstract void undoAction();

    public abstract void resetAction();
}
