/*
 * Base class for the map editor's CAD tools. The editor pushes each input step into next, draws
 * getGeometry while isGeometryExists holds, and calls undoAction, redoAction or reset. A subclass
 * passes each finished geometry to fireUpdateGeometry and takes its change back when the result is
 * false. The listener list is the only state this class keeps.
 */
package ru.cyneza.geo.cad.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.cyneza.geo.geom.Geometry;

/**
 * A CAD tool of the map editor. The editor feeds it its events through next and draws its
 * geometry while one exists; the tool hands finished geometries to the listeners.
 */
public abstract class AbstractEditorTool {

	/**
	 * Takes a geometry the tool finished. Returning false refuses it, and the tool takes its
	 * change back.
	 */
	public interface UpdateGeometryListener {
		boolean updateGeometry(Geometry<?> geometry);
	}

	/**
	 * Copy-on-write, so a listener may add or remove listeners during fireUpdateGeometry; the loop
	 * runs over a snapshot and throws no ConcurrentModificationException.
	 */
	private final List<UpdateGeometryListener> listeners = new CopyOnWriteArrayList<UpdateGeometryListener>();

	public void addUpdateGeometryListener(UpdateGeometryListener listener) {
		listeners.add(listener);
	}

	public void removeUpdateGeometryListener(UpdateGeometryListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Brings the tool back to its first state.
	 */
	public void reset() {
		resetAction();
	}

	/**
	 * @return true when every listener took the geometry (also when there is none)
	 */
	protected boolean fireUpdateGeometry(Geometry<?> geometry) {
		boolean accepted = true;
		for (UpdateGeometryListener listener : listeners) {
			// The non-short-circuit &= lets every listener see the geometry, even after one has
			// refused it. A single false makes the result false.
			accepted &= listener.updateGeometry(geometry);
		}
		return accepted;
	}

	/**
	 * The geometry the tool shows while it works, or null.
	 */
	public abstract Geometry<?> getGeometry();

	public abstract boolean isGeometryExists();

	public abstract void next(EditorEvent e);

	public abstract void redoAction();

	public abstract void undoAction();

	public abstract void resetAction();
}
