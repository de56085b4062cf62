/*
 * Keeps an editable layer of geometries on top of the map panel, resized with it, and drives
 * editing from its own mouse listener. The selection lives in selected, and select rebuilds its
 * handles after each click, drag end and tool change. A press records the handle under the
 * pointer, a drag moves it, and the release reselects so the handles follow the edited shape. With
 * a tool set, events go through toTool, and the tool's update listener flags the end so the editor
 * drops the tool.
 */
package ru.cyneza.geo.cad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import ru.cyneza.geo.cad.tools.AbstractEditorTool;
import ru.cyneza.geo.cad.tools.EditorEvent;
import ru.cyneza.geo.cad.tools.ModifyEditorTool;
import ru.cyneza.geo.cad.tools.RotateTool;
import ru.cyneza.geo.cad.tools.editorpoints.BoundingPoint;
import ru.cyneza.geo.cad.tools.editorpoints.EditorPoint;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.Point;
import ru.cyneza.geo.render.geom.cad.EditorRect;
import ru.cyneza.geo.utils.GisUtils;

/**
 * The CAD editor of the map: a layer over the whole map panel that draws the editable
 * geometries and turns the mouse events on the map into editor input. Map coordinates are the
 * panel's pixels.
 * <p>
 * Without a tool a click selects the geometry under the pointer and shows a {@link BoundingPoint}
 * on each corner and edge middle of its bounds, which scales it about the opposite one (with Shift
 * held proportionally); a second click on it shows an {@link EditorPoint} on each vertex instead.
 * Dragging a handle edits the geometry; a click beside the geometries goes on to the map panel.
 * With a tool every move and click goes to the tool as an {@link EditorEvent} and its geometry is
 * drawn as a preview; when the tool hands over its result the editor goes back to the handles.
 * Escape leaves the tool.
 */
public class MapEditor extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The side of a handle square in pixels; half of it, 4 by integer division, is also the pick
	 * distance for geometries and handles.
	 */
	private static final int HANDLE_SIZE = 8;

	/**
	 * Drawn in list order, so later geometries lie on top, and geometryAt searches from the end.
	 */
	private final List<Geometry<?>> geometries = new ArrayList<Geometry<?>>();
	private final List<Geometry<?>> selected = new ArrayList<Geometry<?>>();
	private final List<EditorPoint> editorPoints = new ArrayList<EditorPoint>();
	private final List<BoundingPoint> boundingPoints = new ArrayList<BoundingPoint>();
	private final ShapeWriter shapeWriter = new ShapeWriter();

	private AbstractEditorTool tool;
	private boolean toolFinished;
	private boolean vertexHandles;
	private boolean handlePressed;
	private EditorPoint draggedEditorPoint;
	private BoundingPoint draggedBoundingPoint;

	/**
	 * Called when the tool hands over a result. It only sets the flag that toTool reads after the
	 * event, so the tool is never removed inside its own callback. The answer tells the tool
	 * whether the geometry belongs to this layer.
	 */
	private final AbstractEditorTool.UpdateGeometryListener toolListener = new AbstractEditorTool.UpdateGeometryListener() {
		@Override
		public boolean updateGeometry(Geometry<?> geometry) {
			toolFinished = true;
			return geometries.contains(geometry);
		}
	};

	public MapEditor(Component map) {
		final Container mapPanel = (Container) map;
		// Added as a child covering the panel, so this layer receives the mouse events; clicks it
		// does not use are re-dispatched to the panel.
		mapPanel.add(this);
		setBounds(0, 0, mapPanel.getWidth(), mapPanel.getHeight());
		mapPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setBounds(0, 0, mapPanel.getWidth(), mapPanel.getHeight());
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (tool != null) {
					toTool(e);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				requestFocusInWindow();
				if (tool == null) {
					// handlePressed was set on the press, so a click that grabbed a handle does
					// not change the selection.
					if (e.getButton() == MouseEvent.BUTTON1 && !handlePressed) {
						List<Geometry<?>> found = geometryAt(e);
						// Vertex handles appear only on a second click on the same selection, and
						// a third click switches back. E.g. click A gives bounds handles, click A
						// again gives vertices, click A again gives bounds, and a click on empty
						// space clears the selection.
						vertexHandles = !found.isEmpty() && found.equals(selected) && !vertexHandles;
						select(found);
						if (found.isEmpty()) {
							// a click beside the geometries is the map's own
							getParent().dispatchEvent(SwingUtilities.convertMouseEvent(MapEditor.this, e, getParent()));
						}
					}
				} else if (selected.isEmpty() && tool instanceof ModifyEditorTool) {
					// A modify tool that started without a selection takes its geometry from this
					// click; the click itself is not passed to the tool.
					select(geometryAt(e));
					((ModifyEditorTool) tool).setModifyGeometry(new ArrayList<Geometry<?>>(selected));
				} else {
					toTool(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (tool == null && !showMenu(e)) {
					draggedEditorPoint = null;
					draggedBoundingPoint = null;
					// Every handle is checked, and the last one under the pointer, which is also
					// the last one drawn, wins.
					for (EditorPoint p : editorPoints) {
						if (isOver(p.getEditorPoint(), e)) {
							draggedEditorPoint = p;
						}
					}
					for (BoundingPoint p : boundingPoints) {
						if (isOver(p.getEditorPoint(), e)) {
							draggedBoundingPoint = p;
						}
					}
					handlePressed = draggedEditorPoint != null || draggedBoundingPoint != null;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				Coordinate c = toMap(e);
				if (draggedBoundingPoint != null) {
					// Shift is read on every drag step, so pressing or releasing it mid-drag
					// switches proportional scaling.
					draggedBoundingPoint.setProportional(e.isShiftDown());
					draggedBoundingPoint.setPosition(c);
				} else if (draggedEditorPoint != null) {
					draggedEditorPoint.setPosition(c);
				}
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (tool == null && !showMenu(e) && (draggedEditorPoint != null || draggedBoundingPoint != null)) {
					// A copy is passed because select clears selected before adding its argument;
					// rebuilding recomputes the handles around the edited shape and clears the
					// dragged handle.
					select(new ArrayList<Geometry<?>>(selected));
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		setFocusable(true);
		// Bound for the whole focused window, so Escape leaves the tool while any component in the
		// window has focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "leaveTool");
		getActionMap().put("leaveTool", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setTool(null);
			}
		});
	}

	/**
	 * Puts a geometry on the editable layer.
	 */
	public void addGeometry(Geometry<?> geometry) {
		geometries.add(geometry);
		repaint();
	}

	public List<Geometry<?>> getGeometries() {
		return geometries;
	}

	public List<Geometry<?>> getSelected() {
		return selected;
	}

	public AbstractEditorTool getTool() {
		return tool;
	}

	/**
	 * Makes the tool the active one, or goes back to the handles with null. A modify tool is
	 * handed the selection at once; with nothing selected the next click selects.
	 */
	public void setTool(AbstractEditorTool tool) {
		// The old tool is detached and reset before the switch, so its later updates cannot end
		// the new tool.
		if (this.tool != null) {
			this.tool.removeUpdateGeometryListener(toolListener);
			this.tool.reset();
		}
		this.tool = tool;
		if (tool != null) {
			tool.addUpdateGeometryListener(toolListener);
			if (tool instanceof ModifyEditorTool) {
				((ModifyEditorTool) tool).setModifyGeometry(new ArrayList<Geometry<?>>(selected));
			}
		}
		// Reselects from a copy for the same reason as on release; with a tool set no handles are
		// built, and with null the handles come back.
		select(new ArrayList<Geometry<?>>(selected));
	}

	private void toTool(MouseEvent e) {
		toolFinished = false;
		// The flag is cleared before next and read after it, so only a result handed over during
		// this event drops the tool.
		tool.next(new EditorEvent(e, e.getX(), e.getY()));
		if (toolFinished) {
			setTool(null);
		}
		repaint();
	}

	/**
	 * Selects the geometries; without a tool their handles are shown.
	 */
	private void select(List<Geometry<?>> geometries) {
		selected.clear();
		selected.addAll(geometries);
		editorPoints.clear();
		boundingPoints.clear();
		draggedEditorPoint = null;
		draggedBoundingPoint = null;
		if (tool == null && vertexHandles) {
			for (Geometry<?> g : selected) {
				// The LinkedHashSet merges equal 2D coordinates, so the repeated closing point of
				// a ring gets one handle; the order of first appearance is kept.
				Set<Coordinate> vertices = new LinkedHashSet<Coordinate>();
				for (Coordinate c : g.getJtsGeometry().getCoordinates()) {
					vertices.add(c);
				}
				for (Coordinate c : vertices) {
					editorPoints.add(new EditorPoint(c, g));
				}
			}
		} else if (tool == null && !selected.isEmpty()) {
			Envelope bounds = new Envelope();
			for (Geometry<?> g : selected) {
				bounds.expandToInclude(g.getJtsGeometry().getEnvelopeInternal());
			}
			// E.g. bounds 10..30 in x and 20..40 in y give the ring (10,20), (20,20), (30,20),
			// (30,30), (30,40), (20,40), (10,40), (10,30).
			double midX = (bounds.getMinX() + bounds.getMaxX()) / 2;
			double midY = (bounds.getMinY() + bounds.getMaxY()) / 2;
			Coordinate[] ring = new Coordinate[] { new Coordinate(bounds.getMinX(), bounds.getMinY()),
					new Coordinate(midX, bounds.getMinY()), new Coordinate(bounds.getMaxX(), bounds.getMinY()),
					new Coordinate(bounds.getMaxX(), midY), new Coordinate(bounds.getMaxX(), bounds.getMaxY()),
					new Coordinate(midX, bounds.getMaxY()), new Coordinate(bounds.getMinX(), bounds.getMaxY()),
					new Coordinate(bounds.getMinX(), midY) };
			// All bounding handles share this one list of the selected geometries.
			List<Geometry<?>> scaled = new ArrayList<Geometry<?>>(selected);
			for (int i = 0; i < ring.length; i++) {
				// The handle half the ring ahead is the opposite one: 0 pairs with 4, 1 with 5.
				// With zero height, e.g. a horizontal line, the edge middles 1 and 5 coincide and
				// are skipped.
				Coordinate opposite = ring[(i + ring.length / 2) % ring.length];
				if (!ring[i].equals2D(opposite)) {
					boundingPoints.add(new BoundingPoint(ring[i], opposite, scaled));
				}
			}
		}
		repaint();
	}

	private List<Geometry<?>> geometryAt(MouseEvent e) {
		List<Geometry<?>> found = new ArrayList<Geometry<?>>();
		com.vividsolutions.jts.geom.Point p = GisUtils.getGeometryFactory().createPoint(toMap(e));
		// Topmost first, stopping at the first hit, so at most one geometry is found. A point
		// inside a polygon is at distance 0, so a click inside its area selects it.
		for (int i = geometries.size() - 1; i >= 0 && found.isEmpty(); i--) {
			if (geometries.get(i).getJtsGeometry().distance(p) <= HANDLE_SIZE / 2) {
				found.add(geometries.get(i));
			}
		}
		return found;
	}

	private boolean isOver(Point handle, MouseEvent e) {
		Coordinate c = handle.getJtsGeometry().getCoordinate();
		// A square test with 4 pixels on each axis, e.g. a handle at (100,50) catches (104,46) but
		// not (105,50).
		return Math.abs(c.x - e.getX()) <= HANDLE_SIZE / 2 && Math.abs(c.y - e.getY()) <= HANDLE_SIZE / 2;
	}

	private boolean showMenu(MouseEvent e) {
		// The popup trigger comes on press or on release depending on the platform, so both
		// listeners ask. Returning true keeps that press from grabbing a handle.
		if (!e.isPopupTrigger() || selected.isEmpty()) {
			return false;
		}
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction("Повернуть") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Makes a new RotateTool the active tool, and setTool then reselects the current
				// selection.
				setTool(new RotateTool());
			}
		});
		menu.show(this, e.getX(), e.getY());
		return true;
	}

	private static Coordinate toMap(MouseEvent e) {
		return new Coordinate(e.getX(), e.getY());
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2));
		for (Geometry<?> geometry : geometries) {
			// Selected geometries are drawn in blue and the rest in dark grey, all 2 pixels wide.
			g.setColor(selected.contains(geometry) ? new Color(0, 90, 200) : new Color(60, 60, 60));
			g.draw(shapeWriter.toShape(geometry.getJtsGeometry()));
		}
		// The tool's preview is a dashed red line (5 pixels on, 5 off) drawn over the layer.
		if (tool != null && tool.isGeometryExists() && tool.getGeometry() != null) {
			g.setColor(new Color(200, 40, 40));
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 5, 5 }, 0));
			g.draw(shapeWriter.toShape(tool.getGeometry().getJtsGeometry()));
		}
		g.setStroke(new BasicStroke(1));
		// Handles are drawn last, so they stay on top of the geometries.
		for (EditorPoint p : editorPoints) {
			paintHandle(g, p.getEditorPoint());
		}
		for (BoundingPoint p : boundingPoints) {
			paintHandle(g, p.getEditorPoint());
		}
		g.dispose();
	}

	private void paintHandle(Graphics2D g, Point handle) {
		Coordinate c = handle.getJtsGeometry().getCoordinate();
		// Centres the square on the point: its top-left corner is the rounded point minus 4.
		int x = (int) Math.round(c.x) - HANDLE_SIZE / 2;
		int y = (int) Math.round(c.y) - HANDLE_SIZE / 2;
		g.setColor(Color.WHITE);
		g.fillRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
		g.setColor(new Color(0, 90, 200));
		// An EditorRect handle is a blue outline over a white square; any other handle is filled
		// solid blue.
		if (handle instanceof EditorRect) {
			g.drawRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
		} else {
			g.fillRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
		}
	}
}
