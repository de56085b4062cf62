/*
 * Builds Swing info cards for map objects. getInfoCard loads an object by id through a DAO manager
 * opened and closed on each call, picks a builder by the object's runtime type, then passes the
 * card to an optional interceptor. Each builder assembles a vertical card from a JInterfaceBuilder
 * chain: a main component, a thumbnail linked to an add panel, and a button that toggles that
 * panel. A close action disposes the builder's disposable components. Collaborators are injected
 * by setters and read at build time, so they must be set before any card is built.
 */
package ru.cyneza.geo.gui.components.infocard.factory;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.app.http.PhotoManager;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.geom.services.GeometryService;
import ru.cyneza.geo.gui.carcase.JInterfaceBuilder;
import ru.cyneza.geo.gui.components.infocard.JInfoCard;
import ru.cyneza.geo.gui.components.infocard.JVeritcalInfoCard;
import ru.cyneza.geo.gui.components.infocard.component.DisposibleComponent;
import ru.cyneza.geo.gui.components.infocard.component.JAddPanelComponent;
import ru.cyneza.geo.gui.components.infocard.component.JBuildingAddressComponent;
import ru.cyneza.geo.gui.components.infocard.component.JBuildingFloorComponent;
import ru.cyneza.geo.gui.components.infocard.component.JBuildingPostIndexComponent;
import ru.cyneza.geo.gui.components.infocard.component.JButtonComponent;
import ru.cyneza.geo.gui.components.infocard.component.JDistrictComponent;
import ru.cyneza.geo.gui.components.infocard.component.JGeoobjectNameComponent;
import ru.cyneza.geo.gui.components.infocard.component.JMessageComponent;
import ru.cyneza.geo.gui.components.infocard.component.JStationComponent;
import ru.cyneza.geo.gui.components.infocard.component.JStreetNameComponent;
import ru.cyneza.geo.gui.components.infocard.component.JThumbnailComponent;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.layers.LayerManager;
import ru.cyneza.geo.managers.SettingsManager;
import ru.cyneza.geo.map.MapContext;
import ru.cyneza.geo.models.geoobject.Area;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.routing2.RouteStation;

public class InfoCardFactory {

	private static final Logger logger = LoggerFactory.getLogger(InfoCardFactory.class);
	/**
	 * Applied to each card's content pane: a width of 150 stops the card collapsing narrower,
	 * while a height of 1 leaves the height free.
	 */
	private static final Dimension MINIMUM_SIZE = new Dimension(150, 1);
	private DaoManagerFactory daoManagerFactory;
	private Style style;

	private SettingsManager settingsManager;
	private PhotoManager photoManager;
	private MapContext mapContext;
	private LayerManager layerManager;
	/**
	 * Shared across calls and overwritten by every lookup, even when the lookup finds nothing, so
	 * getGeoObject reflects only the latest getInfoCard call.
	 */
	private GeoObject geoObject;
	/**
	 * Holds at most one interceptor; registering another replaces it.
	 */
	private InfoCardFactoryInterceptor infoCardFactoryInterceptor;

	/**
	 * Returns null when no object has the id, when its type matches no builder, or when anything
	 * throws, including close(); only the exception message is logged, not the stack trace.
	 */
	public JInfoCard getInfoCard(final Long id, final Float mapX, final Float mapY) {
		try {
			// A new manager for each call; the finally block closes it even when a builder throws.
			final DaoManagerDesktop daoManager = getDaoManagerFactory().createDaoManager();
			try {
			this.geoObject = daoManager.findById(GeoObject.class, id);
			JInfoCard created = null;
			if (geoObject != null) {
				// These checks are not else-if: each match overwrites created, so a class
				// assignable to several of these types gets the card of the last matching check.
				// isAssignableFrom lets subclasses match.
				if (RouteStation.class.isAssignableFrom(geoObject.getClass())) {
					created = createStationInfoCard((RouteStation) geoObject, mapX, mapY);
				}
				if (Street.class.isAssignableFrom(geoObject.getClass())) {
					created = createStreetInfoCard((Street) geoObject, mapX, mapY);
				}
				if (District.class.isAssignableFrom(geoObject.getClass())) {
					created = createDistrictInfoCard((District) geoObject, mapX, mapY);
				}
				if (Building.class.isAssignableFrom(geoObject.getClass())) {
					created = createBuildingInfoCard((Building) geoObject, mapX, mapY);
				}
				if (Area.class.isAssignableFrom(geoObject.getClass())) {
					created = createAreaInfoCard((Area) geoObject, mapX, mapY);
				}
				// The interceptor sees the card before the minimum size is applied.
				if (created!=null) {
					fireCardCreated(created);
                    created.getContentPane().setMinimumSize(MINIMUM_SIZE);
				}
			}
			return created;
			} finally {
				daoManager.close();
			}
		} catch (Exception e) {
			logger.error("Can`t create card, " + e.getMessage());
			return null;
		}
	}

	/**
	 * Does nothing when no interceptor is registered.
	 */
	private void fireCardCreated(JInfoCard created) {
		if (infoCardFactoryInterceptor!=null){
			infoCardFactoryInterceptor.afterCardCreation(created);
		}
	}

	/**
	 * Wraps the message in a vertical-only scroll pane sized to the text, up to a fraction of the
	 * map. It dereferences mapContext directly, so mapContext must be set.
	 */
	public JInfoCard getMessageInfoCard(final String message) {
		JVeritcalInfoCard info = new JVeritcalInfoCard(getStyle());
		info.setTitle("Описание");
		JMessageComponent messageComponent = new JMessageComponent(message, style);
		JScrollPane messageScrollPane=new JScrollPane(messageComponent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		messageScrollPane.setOpaque(false);
		messageScrollPane.setBorder(new EmptyBorder(0,0,0,0));
		messageScrollPane.getViewport().setOpaque(false);
		Dimension size=messageComponent.getPreferredSize();
		int commentWidth=size.width;
		int commentHeight=size.height;

		// The limits are the map size divided by 2.1, so a map 1050 px wide allows 500 px.
		int maximumWidht= (int)(mapContext.getMap().getWidth()/2.1);
		int maximumHeight= (int)(mapContext.getMap().getHeight()/2.1);
		// Text wider than the limit will wrap, so the height grows by 15 px for each whole
		// multiple of the limit. For example, width 1200 with a limit of 500 gives 1200/500 = 2,
		// which adds 30 px; the result is then capped by maximumHeight.
		if (commentWidth>maximumWidht){
			commentHeight=commentHeight+(commentWidth/maximumWidht)*15;
		}
		messageScrollPane.setPreferredSize(new Dimension(Math.min(commentWidth, maximumWidht), Math.min(commentHeight, maximumHeight)));
		JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
		info.add(interfaceBuilder.addComponent(messageScrollPane, 1).getInterface());
		info.setMinimizedComponent(new JLabel(""));
		// Runs when the card's close action fires and disposes what the builder collected.
		createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
		return info;
	}

	/**
	 * Returns null for a null area. The title comes from the object's type name, with a fixed
	 * fallback.
	 */
	private JInfoCard createAreaInfoCard(final Area area, final Float mapX, final Float mapY) {
		JVeritcalInfoCard info;
		if (area != null) {
			info = new JVeritcalInfoCard(getStyle());

			if (area.getGeoobjectType() != null) {
				info.setTitle(area.getGeoobjectType().getName());
			} else {
				info.setTitle("Территория");
			}
			JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
			// The thumbnail is keyed by the object's id and the map coordinates passed in; the add
			// panel receives it so the two work together.
			final JThumbnailComponent thumbnailComponent = new JThumbnailComponent(area.getId(), mapX, mapY, style, photoManager, settingsManager);					
			final JAddPanelComponent addPanel = new JAddPanelComponent(style);
			addPanel.setThumbnailComponent(thumbnailComponent);

			// The opposite button runs the toggle from switchPanel, which shows or hides the add
			// panel.
			info.add(interfaceBuilder.addComponent(new JGeoobjectNameComponent(area, style), 1)
					.addOppositeComponent(JButtonComponent.addButton(switchPanel(info, addPanel)), 3).addStaticComponent(thumbnailComponent, 4).addComponent(addPanel, 3).getInterface());
			createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
			// A second name component instance is used because a Swing component can have only one
			// parent, and the first one is already inside the card body.
			info.setMinimizedComponent(new JGeoobjectNameComponent(area, style));
		} else {
			info = null;
		}
		return info;
	}

	/**
	 * Gathers every building that GeometryService returns for this one, so the address component
	 * can list them. Any Throwable from that lookup is logged and ignored.
	 */
	private JInfoCard createBuildingInfoCard(final Building building, final Float mapX, final Float mapY) {
		JVeritcalInfoCard info;
		if (building != null) {
			List<Building> buildings = new ArrayList<Building>();
			try {
				Collection<GeoObject> allGeoobjects = GeometryService.getInstance().findAllGeoobjects(building);
				for (GeoObject g : allGeoobjects) {
					if (g instanceof Building) {
						buildings.add((Building) g);
					}
				}
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
			// Falls back to the building itself when the lookup failed or found no buildings, so
			// the address component always gets at least one entry.
			if (buildings.size() == 0) {
				buildings.add(building);
			}
			info = new JVeritcalInfoCard(getStyle());
			if (building.getGeoobjectType() != null) {
				info.setTitle(building.getGeoobjectType().getName());
			} else {
				// Used when the object has no type, giving the building's own type name as the
				// title.
				info.setTitle(building.getTypeName());
			}
			JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
			final JThumbnailComponent thumbnailComponent = new JThumbnailComponent(building.getId(), mapX, mapY, style, photoManager, settingsManager);					
			final JAddPanelComponent addPanel = new JAddPanelComponent(style);
			addPanel.setThumbnailComponent(thumbnailComponent);

			info.add(interfaceBuilder.addComponent(new JBuildingAddressComponent(buildings, getStyle()), 1)
					.addComponent(new JGeoobjectNameComponent(building, style), 3)
					.addComponent(new JBuildingPostIndexComponent(building, style), 3)
					.addComponent(new JBuildingFloorComponent(building, style), 3).addOppositeComponent(JButtonComponent.addButton(switchPanel(info, addPanel)), 3).addStaticComponent(thumbnailComponent, 4).addComponent(addPanel, 3).getInterface());
			createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
			// A separate instance for the minimized view, built from the same building list.
			info.setMinimizedComponent(new JBuildingAddressComponent(buildings, getStyle()));
		} else {
			info = null;
		}
		return info;
	}

	/**
	 * The toggle flips the add panel's visibility, then refreshes and repaints the card so the
	 * layout shows the change.
	 */
	private Runnable switchPanel(final JVeritcalInfoCard info, final JAddPanelComponent addPanel) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				addPanel.setAdditionsVisible(!addPanel.isAdditionsVisible());
				info.refresh();
				info.repaint();
			}
		};
		return runnable;
	}

	/**
	 * Returns null for a null station. A station with no place throws here, and getInfoCard then
	 * catches the error and returns null.
	 */
	private JInfoCard createStationInfoCard(final RouteStation station, final Float mapX, final Float mapY) {
		JVeritcalInfoCard info = null;
		if (station != null) {
			info = new JVeritcalInfoCard(getStyle());
			info.setTitle("Остановка «" + station.getStationPlace().getName() + "»");
			// Only the station component gets the layer manager and map context.
			JStationComponent stationComponent = new JStationComponent(station, style, layerManager, mapContext);
			final JThumbnailComponent thumbnailComponent = new JThumbnailComponent(station.getId(), mapX, mapY, style, photoManager, settingsManager);					
			final JAddPanelComponent addPanel = new JAddPanelComponent(style);
			addPanel.setThumbnailComponent(thumbnailComponent);

			JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
			info.add(interfaceBuilder.addComponent(stationComponent, 1)
					.addOppositeComponent(JButtonComponent.addButton(switchPanel(info, addPanel)), 3).addStaticComponent(thumbnailComponent, 4).addComponent(addPanel, 3).getInterface());
			createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
			info.setMinimizedComponent(new JLabel(""));
		}
		return info;
	}

	/**
	 * Returns null for a null district; the title is fixed.
	 */
	private JInfoCard createDistrictInfoCard(final District district, final Float mapX, final Float mapY) {
		JVeritcalInfoCard info = null;
		if (district != null) {
			info = new JVeritcalInfoCard(style);
			info.setTitle("Район");
			final JThumbnailComponent thumbnailComponent = new JThumbnailComponent(district.getId(), mapX, mapY, style, photoManager, settingsManager);					
			final JAddPanelComponent addPanel = new JAddPanelComponent(style);
			addPanel.setThumbnailComponent(thumbnailComponent);

			JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
			info.add(interfaceBuilder.addComponent(new JDistrictComponent(district, getStyle()), 1)
					.addOppositeComponent(JButtonComponent.addButton(switchPanel(info, addPanel)), 3).addStaticComponent(thumbnailComponent, 4).addComponent(addPanel, 3)
					.getInterface());
			createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
			JPanel routing = new JPanel();
			routing.setOpaque(true);
			info.setMinimizedComponent(new JDistrictComponent(district, getStyle()));
		}
		return info;
	}

	/**
	 * Returns null for a null street. The title is the capitalized full type name and is set only
	 * when the street has a type.
	 */
	private JInfoCard createStreetInfoCard(final Street street, final Float mapX, final Float mapY) {
		JVeritcalInfoCard info = null;
		if (street != null) {
			info = new JVeritcalInfoCard(style);
			if (street.getType() != null) {
				info.setTitle(StringUtils.capitalize(street.getType().getFullName()));
			}
			final JThumbnailComponent thumbnailComponent = new JThumbnailComponent(street.getId(), mapX, mapY, style, photoManager, settingsManager);					
			final JAddPanelComponent addPanel = new JAddPanelComponent(style);
			addPanel.setThumbnailComponent(thumbnailComponent);

			JInterfaceBuilder interfaceBuilder = new JInterfaceBuilder();
			info.add(interfaceBuilder.addComponent(new JStreetNameComponent(street, getStyle()), 1)
					.addOppositeComponent(JButtonComponent.addButton(switchPanel(info, addPanel)), 3).addStaticComponent(thumbnailComponent, 4).addComponent(addPanel, 3).getInterface());
			createDisposeListener(info, interfaceBuilder.getDisposibleComponents());
			info.setMinimizedComponent(new JStreetNameComponent(street, getStyle()));
            // getInfoCard applies the same minimum size again after creation.
            info.getContentPane().setMinimumSize(MINIMUM_SIZE);
		}
		return info;
	}

	public void setDaoManagerFactory(final DaoManagerFactory daoManagerFactory) {
		this.daoManagerFactory = daoManagerFactory;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public void setLayerManager(final LayerManager layerManager) {
		this.layerManager = layerManager;
	}

	public DaoManagerFactory getDaoManagerFactory() {
		return daoManagerFactory;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(final Style style) {
		this.style = style;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public void setSettingsManager(final SettingsManager settingsManager) {
		this.settingsManager = settingsManager;
	}

	public PhotoManager getPhotoManager() {
		return photoManager;
	}

	public void setPhotoManager(final PhotoManager photoManager) {
		this.photoManager = photoManager;
	}

	public MapContext getMapContext() {
		return mapContext;
	}

	public void setMapContext(final MapContext mapContext) {
		this.mapContext = mapContext;
	}

	/**
	 * Null before any lookup, and after a lookup that found no object.
	 */
	public GeoObject getGeoObject() {
		return geoObject;
	}

	/**
	 * Despite the name, this replaces any interceptor set earlier.
	 */
	public void addInfoCardFactoryInterceptor(final InfoCardFactoryInterceptor infoCardFactoryInterceptor) {
		this.infoCardFactoryInterceptor=infoCardFactoryInterceptor;
	}

	/**
	 * Registers a close action that disposes each component the builder reported, in list order.
	 */
	private void createDisposeListener(final JVeritcalInfoCard info, final List<DisposibleComponent> disposibleComponents) {
		info.addCloseAction(new Runnable() {

			@Override
			public void run() {
				for (DisposibleComponent dc : disposibleComponents) {
					dc.dispose();
				}
			}
		});
	}
}
