package ru.cyneza.geo.cad.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;

import ru.cyneza.geo.cad.tools.editorpoints.BoundingPoint;
import ru.cyneza.geo.cad.tools.editorpoints.EditorPoint;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.render.geom.Line;
import ru.cyneza.geo.utils.GisUtils;

/**
 * The CAD tools on a 2x2 square outline with its corner at the origin.
 */
public class CadToolsTest {

    private static Line square() {
        return new Line(GisUtils.getGeometryFactory().createLineString(new Coordinate[] { new Coordinate(0, 0),
                new Coordinate(2, 0), new Coordinate(2, 2), new Coordinate(0, 2), new Coordinate(0, 0) }));
    }

    private static EditorEvent event(double x, double y, boolean click) {
        MouseEvent mouse = new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false,
                click ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON);
        return new EditorEvent(mouse, x, y);
    }

    private static void assertCoordinates(Geometry<?> geometry, double... xy) {
        double[] actual = new double[xy.length];
        Coordinate[] coordinates = geometry.getJtsGeometry().getCoordinates();
        for (int i = 0; i < coordinates.length; i++) {
            actual[2 * i] = coordinates[i].x;
            actual[2 * i + 1] = coordinates[i].y;
        }
        assertArrayEquals(xy, actual, 1e-9);
    }

    @Test
    public void rotateTurnsAboutBasePointAndUndoesRefusedTurn() {
        Line square = square();
        final List<Boolean> answers = new ArrayList<Boolean>(Arrays.asList(false, true));
        final List<Geometry<?>> updated = new ArrayList<Geometry<?>>();
        RotateTool tool = new RotateTool();
        tool.addUpdateListener(new AbstractEditorTool.UpdateListener() {
            public boolean updateGeometry(Geometry<?> geometry) {
                updated.add(geometry);
                return answers.remove(0);
            }
        });
        tool.setModifyGeometry(Arrays.<Geometry<?>>asList(square));
        tool.next(event(1, 1, true));
        tool.next(event(1, 3, false));
        // The pointer a quarter turn anticlockwise of the base point turns the square a quarter turn clockwise.
        assertCoordinates(square, 0, 2, 0, 0, 2, 0, 2, 2, 0, 2);
        assertEquals(0, updated.size());
        tool.next(event(1, 3, true));
        assertCoordinates(square, 0, 0, 2, 0, 2, 2, 0, 2, 0, 0);
        assertFalse(tool.isGeometryExists());
        tool.next(event(1, 1, true));
        tool.next(event(1, 3, true));
        assertEquals(Arrays.asList(square, square), updated);
        assertCoordinates(square, 0, 2, 0, 0, 2, 0, 2, 2, 0, 2);
    }

    @Test
    public void handlesMoveVertexAndScaleFromOppositeCorner() {
        Line square = square();
        new EditorPoint(new Coordinate(0, 0), square).setPosition(new Coordinate(-1, -1));
        assertCoordinates(square, -1, -1, 2, 0, 2, 2, 0, 2, -1, -1);

        square = square();
        BoundingPoint corner = new BoundingPoint(new Coordinate(2, 2), new Coordinate(0, 0), Arrays.<Geometry<?>>asList(square));
        corner.setPosition(new Coordinate(4, 3));
        assertCoordinates(square, 0, 0, 4, 0, 4, 3, 0, 3, 0, 0);
        assertEquals(new Coordinate(4, 3), corner.getEditorPoint().getJtsGeometry().getCoordinate());
    }
}
