package ru.cyneza.geo.cad.tools;

import java.util.List;

import ru.cyneza.geo.geom.Geometry;

/**
 * A tool that changes geometries the user has selected.
 */
public interface ModifyEditorTool {

    /**
     * Returns whether the tool took the geometries; it takes none from an empty list.
     */
    boolean setModifyGeometry(List<Geometry<?>> geometries);
}
