/*
 * Drives a MapEditor, built on the map component of a fresh MapContext, by dispatching synthetic
 * AWT mouse events and one Escape action, then compares the edited polygons as WKT. Each test
 * follows the same path: polygon() parses WKT, wraps it and adds it to the editor; mouse() sends
 * clicks, presses, moves and drags at pixel positions; round() reads the result without rounding
 * noise. The tests cover clicks passed through to the map, rotation about a base point with
 * preview, cancel and veto, vertex dragging, and scaling by corner and edge handles. Editor, map
 * and polygons are rebuilt before every test, so no state carries over between tests.
 */
package ru.cyneza.geo.cad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.Before;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.io.WKTReader;

import ru.cyneza.geo.cad.tools.AbstractEditorTool;
import ru.cyneza.geo.cad.tools.EditorEvent;
import ru.cyneza.geo.cad.tools.RotateTool;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.Polygon;
import ru.cyneza.geo.map.MapContext;

/**
 * The CAD tools as the map tab joins them: mouse events on the map's editor layer.
 */
public class MapEditorTest {

    private MapEditor editor;
    private MapContext mapContext;

    @Before
    public void map() {
        mapContext = new MapContext();
        editor = new MapEditor(mapContext.getMap());
        // The map gets a 400 by 300 pixel size after the editor is attached, and every position
        // the tests dispatch lies inside that area.
        mapContext.getMap().setSize(400, 300);
    }

    @Test
    public void clickBesideGeometriesGoesToMap() throws Exception {
        // The polygon spans x 110 to 130 and y 100 to 110, so the click at 120,100 lands on its
        // bottom edge and the click at 300,250 lands on empty map.
        polygon("POLYGON((110 100, 130 100, 130 110, 110 110, 110 100))");
        final List<java.awt.Point> clicks = new ArrayList<java.awt.Point>();
        mapContext.getMap().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                clicks.add(e.getPoint());
            }
        });
        mouse(MouseEvent.MOUSE_CLICKED, 120, 100, 0);
        mouse(MouseEvent.MOUSE_CLICKED, 300, 250, 0);
        // Only the click on empty map reaches the listener added to the map, so the click on the
        // polygon edge was consumed by the editor.
        assertEquals(Collections.singletonList(new java.awt.Point(300, 250)), clicks);
        // After the click beside the geometries, nothing is left selected.
        assertTrue(editor.getSelected().isEmpty());
    }

    @Test
    public void rotatesPolygonAboutBasePoint() throws Exception {
        Polygon polygon = polygon("POLYGON((110 100, 130 100, 130 110, 110 110, 110 100))");
        editor.setTool(new RotateTool());
        // The click at 130,105 lies on the polygon's right edge.
        mouse(MouseEvent.MOUSE_CLICKED, 130, 105, 0); // selects
        mouse(MouseEvent.MOUSE_CLICKED, 100, 100, 0); // base point
        mouse(MouseEvent.MOUSE_MOVED, 100, 50, 0);
        // While the base point is fixed, the tool's preview geometry is the segment from the base
        // point to the pointer.
        assertEquals("LINESTRING (100 100, 100 50)", editor.getTool().getGeometry().getJtsGeometry().toText());
        mouse(MouseEvent.MOUSE_CLICKED, 100, 50, 0); // rotate point: commits
        // The pointer lies straight below the base point in y, a direction of -90 degrees, and
        // every vertex turns by that angle about 100,100; for example 130,100, offset (30, 0),
        // becomes offset (0, -30), which is 100,70.
        assertEquals("turns with the pointer", "POLYGON ((100 90, 100 70, 110 70, 110 90, 100 90))", round(polygon));
        assertNull("back to the handles", editor.getTool());
        // The same Polygon object is edited in place and stays selected after the commit.
        assertSame(polygon, editor.getSelected().get(0));
    }

    @Test
    public void escapeTakesTheRotatePreviewBack() throws Exception {
        Polygon polygon = polygon("POLYGON((110 100, 130 100, 130 110, 110 110, 110 100))");
        editor.setTool(new RotateTool());
        mouse(MouseEvent.MOUSE_CLICKED, 130, 105, 0); // selects
        mouse(MouseEvent.MOUSE_CLICKED, 100, 100, 0); // base point
        mouse(MouseEvent.MOUSE_MOVED, 100, 150, 0);
        // No window is shown to deliver a key press, so the action bound to Escape in the
        // WHEN_IN_FOCUSED_WINDOW map is looked up and called directly with a null event.
        editor.getActionMap().get(editor.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))).actionPerformed(null);
        assertNull(editor.getTool());
        // The preview had already turned the polygon toward 100,150; after Escape its coordinates
        // are the original ones again.
        assertEquals("POLYGON ((110 100, 130 100, 130 110, 110 110, 110 100))", round(polygon));
    }

    @Test
    public void refusedRotationIsTakenBack() throws Exception {
        Polygon polygon = polygon("POLYGON((110 100, 130 100, 130 110, 110 110, 110 100))");
        RotateTool tool = new RotateTool();
        // The listener returns false for every update, which vetoes the rotation.
        tool.addUpdateGeometryListener(new AbstractEditorTool.UpdateGeometryListener() {
            public boolean updateGeometry(Geometry<?> geometry) {
                return false;
            }
        });
        tool.setModifyGeometry(Collections.<Geometry<?>>singletonList(polygon));
        // One click event is reused for both steps, because EditorEvent carries the map position
        // separately from the AWT event.
        MouseEvent click = new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1);
        tool.next(new EditorEvent(click, 100, 100));
        tool.next(new EditorEvent(click, 70, 140));
        // With the update refused, the polygon keeps its coordinates even though a base point of
        // 100,100 and a rotate point of 70,140 were given.
        assertEquals("POLYGON ((110 100, 130 100, 130 110, 110 110, 110 100))", round(polygon));
    }

    @Test
    public void dragsVertex() throws Exception {
        Polygon triangle = polygon("POLYGON((110 100, 130 100, 114 120, 110 100))");
        mouse(MouseEvent.MOUSE_CLICKED, 120, 100, 0);
        // The first click selects the triangle; the second click on it switches to vertex handles.
        mouse(MouseEvent.MOUSE_CLICKED, 120, 100, 0); // second click: vertex handles
        // The press at 114,120 hits the third vertex exactly.
        mouse(MouseEvent.MOUSE_PRESSED, 114, 120, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 118, 130, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 118, 130, 0);
        assertEquals("POLYGON ((110 100, 130 100, 118 130, 110 100))", round(triangle));
        // 110,100 is both the first and the closing coordinate of the ring.
        mouse(MouseEvent.MOUSE_PRESSED, 110, 100, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 90, 0);
        // This is read during the drag, before any release, so the geometry already follows the
        // pointer while dragging.
        assertEquals("first and closing point move together", "POLYGON ((100 90, 130 100, 118 130, 100 90))", round(triangle));
    }

    @Test
    public void scalesAboutOppositeCorner() throws Exception {
        Polygon polygon = polygon("POLYGON((110 100, 130 100, 130 110, 110 110, 110 100))");
        // A single click selects the polygon and shows the scale handles, unlike the two clicks
        // needed for vertex handles.
        mouse(MouseEvent.MOUSE_CLICKED, 120, 100, 0);
        mouse(MouseEvent.MOUSE_PRESSED, 130, 110, 0);
        // With the opposite corner 110,100 fixed, the width goes from 20 to 40 and the height from
        // 10 to 30, so each axis gets its own factor, 2 and 3.
        mouse(MouseEvent.MOUSE_DRAGGED, 150, 130, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 150, 130, 0);
        assertEquals("per axis", "POLYGON ((110 100, 150 100, 150 130, 110 130, 110 100))", round(polygon));
        mouse(MouseEvent.MOUSE_PRESSED, 150, 130, 0);
        // Shift is given only on the drag event; the pointer offset from the fixed corner is (60,
        // 80), 100 long, against the corner's (40, 30), 50 long, and the expected factor of 2 on
        // both axes matches that ratio.
        mouse(MouseEvent.MOUSE_DRAGGED, 170, 180, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("proportional", "POLYGON ((110 100, 190 100, 190 160, 110 160, 110 100))", round(polygon));
        mouse(MouseEvent.MOUSE_RELEASED, 170, 180, 0);
        // The right edge runs from y 100 to 160, so 130 is its middle.
        mouse(MouseEvent.MOUSE_PRESSED, 190, 130, 0); // middle of the right edge
        mouse(MouseEvent.MOUSE_DRAGGED, 150, 0, 0);
        // The drag to 150,0 changes only x, making the width 40, and the far y value of 0 is
        // ignored.
        assertEquals("one axis only", "POLYGON ((110 100, 150 100, 150 160, 110 160, 110 100))", round(polygon));
    }

    private Polygon polygon(String wkt) throws Exception {
        // The cast requires the WKT to describe a polygon; any other geometry type throws
        // ClassCastException.
        Polygon polygon = new Polygon((com.vividsolutions.jts.geom.Polygon) new WKTReader().read(wkt));
        editor.addGeometry(polygon);
        return polygon;
    }

    private void mouse(int id, int x, int y, int modifiers) {
        // Moves and drags carry NOBUTTON, and every other event id carries BUTTON1, always with a
        // click count of 1.
        int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        // dispatchEvent processes the event at once on the editor component, so each assertion
        // sees all the events sent before it.
        editor.dispatchEvent(new MouseEvent(editor, id, 0, modifiers, x, y, 1, false, button));
    }

    private static String round(Geometry<?> g) {
        // Rounding works on a clone, so the coordinates of the geometry under test are never
        // changed by the check.
        com.vividsolutions.jts.geom.Geometry copy = (com.vividsolutions.jts.geom.Geometry) g.getJtsGeometry().clone();
        for (Coordinate c : copy.getCoordinates()) {
            // Six decimal places absorb the floating error from rotation and scaling, for example
            // 89.99999999999999 becomes 90.0.
            c.x = Math.round(c.x * 1e6) / 1e6;
            c.y = Math.round(c.y * 1e6) / 1e6;
        }
        return copy.toText();
    }
}
