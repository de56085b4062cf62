package ru.cyneza.geo.cad.tools;

import java.util.List;

import ru.cyneza.geo.geom.Geometry;

/**
 * A tool that changes geometries that already exist. It is handed them before its events.
 */
public interface ModifyEditorTool {

	/**
	 * @return whether the tool took the geometries and now waits for its events
	 */
	boolean setModifyGeometry(List<Geometry<?>> geometries);
}
