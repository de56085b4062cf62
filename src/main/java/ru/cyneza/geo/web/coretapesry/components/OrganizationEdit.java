/*
 * Tapestry component that edits one Organization in a form and backs it with JSON event handlers.
 * The address is picked as town, then street, then building: each level has a suggestion handler,
 * a check handler that resolves typed text to a single id, and a create handler, all reached
 * through event links built from ComponentResources. setupRender must run first, because it fills
 * the selected town and street and the map coordinates that the map getters read. Coordinates are
 * stored on the organization in EPSG:3395 and shown as EPSG:4326 longitude and latitude. Form
 * setters write keywords, ordered tags, the weekly schedule (through a seven-day buffer) and card
 * membership back into the bound organization and card list.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.google.gson.JsonObject;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.GenericDao;
import com.googlecode.daosupport.dao.Order;
import com.googlecode.daosupport.dao.filter.DefaultFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.BuildingDao;
import ru.cyneza.geo.dao.CallTaskDao;
import ru.cyneza.geo.dao.GeometryDAO;
import ru.cyneza.geo.dao.GeometryLocationDAOV2;
import ru.cyneza.geo.dao.LocaleTagDao;
import ru.cyneza.geo.dao.OrganizationTagDao;
import ru.cyneza.geo.dao.StreetDao;
import ru.cyneza.geo.dao.TagDao;
import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.geom.services.GeometryService;
import ru.cyneza.geo.geom.services.GeoobjectResolver;
import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.GeometryLocationV2;
import ru.cyneza.geo.models.Keyword;
import ru.cyneza.geo.models.LocaleTag;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.WorkDay;
import ru.cyneza.geo.models.WorkTimes;
import ru.cyneza.geo.models.callcenter.CallTask;
import ru.cyneza.geo.models.callcenter.audit.OrganizationAudit;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.FaxContact;
import ru.cyneza.geo.models.contact.ICQContact;
import ru.cyneza.geo.models.contact.JabberContact;
import ru.cyneza.geo.models.contact.MobilePhoneContact;
import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.SipPhoneContact;
import ru.cyneza.geo.models.contact.SkypeContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.BuildingLocation;
import ru.cyneza.geo.services.BuildingLocationService;
import ru.cyneza.geo.services.GeocoderService;
import ru.cyneza.geo.services.HumanizeTelephoneService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.impl.geocoder.responses.BoundedBox;
import ru.cyneza.geo.services.impl.gis.BookingBuildingLocation;
import ru.cyneza.geo.utils.JsonUtils;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;
import ru.cyneza.geo.web.coretapesry.JSONStreamResponse;
import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;
import ru.cyneza.utils.EPSGConverter;
import ru.cyneza.utils.OrganizationToolkit;

/**
 * The component is a LocalizedPageImpl, so every user-facing message passes through t() for the
 * active locale, and the included script reaches the handlers below through the link getters.
 */
@IncludeJavaScriptLibrary({"${tapestry.scriptaculous}/prototype.js","classpath:js/zapa/mapAutocomplete.js","classpath:/ru/cyneza/geo/web/coretapesry/components/OrganizationEdit.js"})
@IncludeStylesheet({"classpath:portal/css/callmanager.css"})
public class OrganizationEdit extends LocalizedPageImpl {
	// Day numbers 0 to 6 are also the indices into DAY_NAMES and into the workWeak buffer, so all
	// three must stay seven long and in the same order.
	private final static int [] DAY_NUMS = {0,1,2,3,4,5,6};
	// Short weekday labels indexed by day number; getDayName reads them with the current loop day.
	public final static String [] DAY_NAMES = {
		"Пн.","Вт.","Ср.","Чт.","Пт.","Сб.","Вс.",
	};
	// getHistoryEditURL appends the organization id to this fixed path.
	private final static String URL_HISTORY_EDIT = "/web-data-manager/organization/detail/";

	// Nine contact classes, filled in order by the static block below; the list is shared by every
	// instance and is never changed after class loading.
	private final static List<Class<? extends Contact>> CONTACT_TYPES = new ArrayList<Class<? extends Contact>>();
	private final static Logger LOGGER = LoggerFactory.getLogger(OrganizationEdit.class);

	static {
		CONTACT_TYPES.add(PSTNPhoneContact.class);
		CONTACT_TYPES.add(MobilePhoneContact.class);
		CONTACT_TYPES.add(SipPhoneContact.class);
		CONTACT_TYPES.add(SkypeContact.class);
		CONTACT_TYPES.add(WebPageContact.class);
		CONTACT_TYPES.add(FaxContact.class);
		CONTACT_TYPES.add(EmailContact.class);
		CONTACT_TYPES.add(JabberContact.class);
		CONTACT_TYPES.add(ICQContact.class);
	}

	// Plain holder pairing a town id with its name.
	public static class TownPresence {
		private Long id;
		private String name;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@Parameter(required=true)
	private Town defaultTown;
	// The organization being edited; it may not be null, and most getters and setters read or
	// write it directly.
	@Parameter(required=true,allowNull=false,principal=true,autoconnect=true)
	private Organization value;
	@Parameter(required=true)
	private RSBranch branch;
	// Passed to TagDao.findPossibleTags as its third argument when possible tags are computed.
	@Parameter(required=true)
	@Property
	private int maxTags;

	// Filled by setupRender from the organization's building; the address getters read it during
	// render.
	private Street selectedStreet;
	private Town selectedTown;
	@Property
	private int varIndex;
	@Property
	private RSBranch currentRSBranch;
	@Property
	private LocaleTag currentLocaleTag;
	@Property
	private Tag tag;
	@Property
	private String typeContact;
	@Property
	private Contact currentContact;
	@Property
	private int day;
	// Seven-entry buffer of working times indexed by day number, built lazily by initWorkTime; it
	// is null until the first schedule getter or setter runs.
	private List<WorkDay> workWeak;
	// Cards the organization belongs to; setCurrentCardChecked adds and removes entries in this
	// list.
	@Parameter(required=true)
	private List<Card> cardset;
	@Property
	private Long currentCardKey;
	@ConfigurationValue("map.zoomInBranchLocation")
	private Integer zoomInBranchLocation;
	@ConfigurationValue("map.zoomInOrganizationLocation")
	private Integer zoomInOrganizationLocation;
	@ConfigurationValue("isBooking")
	private Boolean bookingMode;
	// All cards keyed by id, loaded by initCards; getCardName and getCurrentCardChecked expect it
	// to be filled already.
	private Map<Long,Card> cards;
	@Inject
	private GeocoderService geocoderService;
	@Inject
	private ComponentResources resources;
	@Inject
	private Request request;
	@Inject
	private DaoManager daoManager;
	@Inject
	private EntityManager entityManager;
	@Inject
	private HumanizeTelephoneService humanizeTelephoneService;
	@Inject
	private WebTownService webTownService;
	@Inject
	private BuildingLocationService locationService;

	private CallTask callTask;

	// Organization marker position in EPSG:4326 degrees; both stay null when the organization has
	// no stored X and Y.
	private Float lng;
	private Float lat;
	// Map center of the branch's web town, used as the last fallback when neither the organization
	// nor its building has a position.
	private Float branchLng;
	private Float branchLat;
	// Position of the organization's building, read from its geometry location record.
	private Float buildingLat;
	private Float buildingLng;
	@ConfigurationValue("map.apiUrl")
	private String apiUrl;

	// Works out the initial address, marker and map data before render. With no building, the
	// default town is selected and no street is. With a building, its street and that street's
	// town are selected; a building without a street leaves selectedTown unset. The call task is
	// looked up here so getIsNewOrganization can answer during render.
	public void setupRender() {
		Building building = value.getBuilding();
		if (building==null) {
			selectedTown = defaultTown;
			selectedStreet = null;
		} else {
			selectedStreet = building.getStreet();
			if (selectedStreet!=null) {
				selectedTown = selectedStreet.getTown();
			}
		}
		if (value.getX()!=null && value.getY()!=null) {
			// The converter returns longitude at index 0 and latitude at index 1.
			double [] location = EPSGConverter.epsg3395To4326(value.getX(), value.getY());
			lng = new Float(location[0]);
			lat = new Float(location[1]);
		}
		callTask = daoManager.getDao(CallTaskDao.class).find(value.getAbstractOrganization());
		initBuildingLocation(building);
		// The branch comes from the abstract organization, not from the branch parameter.
		RSBranch branch = value.getAbstractOrganization().getRsBranch();
		initBranchLocation(branch);
	}

	// Sets branchLng and branchLat from the web town's map center, converted from EPSG:3395. When
	// the web town, its map info or either center coordinate is missing, it logs an error and
	// falls back to 0,0 so the map still has a center.
	private void initBranchLocation(RSBranch branch) {
		//получение создание центра карт городского тайла организации
		WebTown wt = webTownService.getWebTownByRSBranch(branch);

		if (wt != null &&  wt.getMapInfo() != null && wt.getMapInfo().getCenterX()!=null && wt.getMapInfo().getCenterY()!=null) {
			double [] centerLocation = EPSGConverter.epsg3395To4326(wt.getMapInfo().getCenterX(),wt.getMapInfo().getCenterY());
			branchLng = new Float(centerLocation[0]);
			branchLat = new Float(centerLocation[1]);
		} else {
			LOGGER.error("Web town coordinate is null");
			branchLng = new Float(0);
			branchLat = new Float(0);
		}
	}

	// A null building leaves buildingLat and buildingLng null, and so does a building with no
	// geometry location record; the map then falls back to the branch center.
	private void initBuildingLocation(Building building) {
		if (building == null) {
			return;
		}
		GeometryLocationV2 gl = daoManager.getDao(GeometryLocationDAOV2.class).findByGeoobjectId(building.getId());
		if (gl!= null) {
			buildingLat = gl.getLat().floatValue();
			buildingLng = gl.getLon().floatValue();
		}
	}

	public Long getCurrentBranchId() {
		return branch.getId();
	}

	public Town getDefaultTown() {
		return defaultTown;
	}

	public Long getId() {
		return value.getId();
	}

	// True only when a call task exists and its status is NEW; with no call task the answer is
	// false.
	public Boolean getIsNewOrganization() {
		return callTask!=null && callTask.getStatus() == CallTask.StatusType.NEW;
	}

	public RSBranch getCurrentBranch() {
		return currentRSBranch;
	}

	// Returns "none" once a town is selected and an empty string otherwise; the street and
	// building status getters follow the same scheme.
	public String getTownStatus() {
		if (selectedTown!=null) {
			return "none";
		}
		return "";
	}

	// With no town, this returns the four-letter text "null", not a Java null.
	public String getTownId() {
		if (selectedTown!=null) {
			return selectedTown.getId().toString();
		}
		return "null";  // нечего не выбрали
	}

	public String getTownName() {
		if (selectedTown!=null) {
			return selectedTown.getName();
		}
		return "";
	}

	public Town getSelectedTown() {
		return selectedTown;
	}

	public String getTownsUpdateLink() {
		return resources.createEventLink("townsUpdate").toString();
	}

	// Suggests towns whose names start with the query, compared case-insensitively: the query
	// "Nov" becomes the ilike pattern "nov%". Results are sorted by name, and each suggestion's
	// prefix is the town's region name, or empty when there is no region or its name is blank.
	public StreamResponse onTownsUpdate() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");

		List<Town> towns = daoManager.getGenericDao().findAll(Town.class,
				new DefaultFilter().ilike("name", query.toLowerCase()+"%"),
				new Order[] {Order.asc("name")});

		JSONArray suggestions = new JSONArray();
		for (Town town : towns) {
			String prefix = "";
			if (town.getRegion()!=null && !StringUtils.isBlank(town.getRegion().getName())) {
				prefix = town.getRegion().getName();
			}
			JSONObject object = new JSONObject();
			object.put("completeText", town.getName());
			object.put("itemId", town.getId());
			object.put("itemType", 0);
			object.put("prefix", prefix);
			suggestions.put(object);
		}

		jsonResult.put("query", query);
		jsonResult.put("suggestions", suggestions);

		return new JSONStreamResponse(jsonResult);
	}

	public String getCheckTownUrl() {
		return resources.createEventLink("checkTown").toString();
	}

	// Resolves typed town text to one id. Exactly one match puts its id in the reply. Several
	// matches put a null id and a message with the count, for example 3 towns. A blank query or no
	// match gives a null id and a null message. The requestId is echoed back so the client can
	// match each reply to its request.
	public StreamResponse onCheckTown() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");
		String requestId = request.getParameter("requestId");
		List<Town> findtowns = null;
		if (!StringUtils.isBlank(query)) {
			findtowns = daoManager.getDao(TownDao.class).findAllByName(query);
		}
		if (findtowns!=null && !findtowns.isEmpty()) {
			if (findtowns.size() == 1) {
				jsonResult.put("id", findtowns.get(0).getId());
				jsonResult.put("errormessage", null);
			} else {
				jsonResult.put("id", null);
				String errormessage = String.format(t("По запросу '%s' найдено городов: %s"),query,findtowns.size());
				jsonResult.put("errormessage", errormessage);
			}
		} else {
			jsonResult.put("id", null);
			jsonResult.put("errormessage", null);
		}
		jsonResult.put("requestId", requestId);

		return new JSONStreamResponse(jsonResult);
	}

	public String getNewTownCreateLink() {
		return resources.createEventLink("newTownCreate").toString();
	}

	// Creates a town only when no town with the trimmed name exists. The new town gets population
	// 0 and is saved in its own transaction, and its generated id is returned as townId. A blank
	// name or a duplicate returns only a message.
	public StreamResponse onNewTownCreate() {
		String townName = request.getParameter("townName");
		JSONObject json = new JSONObject();

		if (StringUtils.isBlank(townName)) {
			json.put("message", t("Название города не указано"));
		} else {
			townName = townName.trim();
			List<Town> findTowns = daoManager.getDao(TownDao.class).findAllByName(townName);
			if (findTowns.isEmpty()) {
				Town town = new Town();
				town.setName(townName);
				town.setPopulation(0L);

				daoManager.begin();
				daoManager.getGenericDao().save(town);
				daoManager.commit();
				json.put("townId", town.getId());
			} else {
				json.put("message", String.format(t("Город %s уже существует"), townName));
			}
		}

		return new JSONStreamResponse(json);
	}

	public String getStreetStatus() {
		if (selectedStreet!=null) {
			return "none";
		}
		return "";
	}

	public String getStreetId() {
		if (selectedStreet != null) {
			return selectedStreet.getId().toString();
		}
		return "null";  // нечего не выбрали
	}

	public String getStreetName() {
		if (selectedStreet!=null) {
			return selectedStreet.getName();
		}
		return "";
	}

	public String getStreetsUpdateLink() {
		return resources.createEventLink("streetsUpdate").toString();
	}

	// The townId parameter must be a number, or Long.parseLong throws. A leading % is added to the
	// query before the DAO is called, and each suggestion's prefix is the street type name
	// followed by a dot.
	public StreamResponse onStreetsUpdate() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");
		Long townId = Long.parseLong(request.getParameter("townId"));

		List<Street> streets = null;
		StreetDao streetDao = daoManager.getDao(StreetDao.class);
		streets = streetDao.findAllByNameAndTown(townId, "%"+query); // можем думать что мы <delimeter> Ленина

		JSONArray suggestions = new JSONArray();
		for (Street street : streets) {
			String prefix = "";
			if (street.getType()!=null && !StringUtils.isBlank(street.getType().getName())) {
				prefix = street.getType().getName()+".";
			}
			JSONObject object = new JSONObject();
			object.put("completeText", street.getName());
			object.put("itemId", street.getId());
			object.put("itemType", 0);
			object.put("prefix", prefix);
			suggestions.put(object);
		}

		jsonResult.put("query", query);
		jsonResult.put("suggestions", suggestions);

		return new JSONStreamResponse(jsonResult);
	}

	public String getCheckStreetUrl() {
		return resources.createEventLink("checkStreet").toString();
	}

	// Follows the same one, many or none rule as onCheckTown. Any exception from the DAO lookup is
	// swallowed, so a failed lookup answers like an empty result.
	public StreamResponse onCheckStreet() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");
		Long townId = Long.parseLong(request.getParameter("townId"));
		String requestId = request.getParameter("requestId");
		List<Street> findstreets = null;
		if (!StringUtils.isBlank(query)) {
			try {
				findstreets = daoManager.getDao(StreetDao.class).findAllByNameAndTownEx(townId, query);
			} catch (Exception ignore) {
			}
		}
		if (findstreets!=null && !findstreets.isEmpty()) {
			if (findstreets.size() == 1) {
				jsonResult.put("id", findstreets.get(0).getId());
				jsonResult.put("errormessage", null);
			} else {
				jsonResult.put("id", null);
				String errormessage = String.format(t("По запросу '%s' найдено улиц: %s"),query,findstreets.size());
				jsonResult.put("errormessage", errormessage);
			}
		} else {
			jsonResult.put("id", null);
			jsonResult.put("errormessage", null);
		}
		jsonResult.put("requestId", requestId);

		return new JSONStreamResponse(jsonResult);
	}

	public String getNewStreetCreateLink() {
		return resources.createEventLink("newStreetCreate").toString();
	}

	// A non-numeric or missing town_id, or an id with no town, ends in the "town not found"
	// message. Otherwise the trimmed street name is checked against the town's existing streets,
	// and the street is saved in its own transaction only when none matches.
	public StreamResponse onNewStreetCreate() {
		JSONObject json = new JSONObject();
		Town town = null;

		try {
			Long townId = Long.parseLong(request.getParameter("town_id"));
			town = daoManager.getGenericDao().findById(Town.class, townId);
		}
		catch (NumberFormatException e) {
			town = null;
		}

		if (town == null) {
			json.put("message", t("Не удалось обнаружить город."));
		} else {
			String streetName = request.getParameter("streetName");
			if (StringUtils.isBlank(streetName)) {
				json.put("message",  t("Название улицы не должно быть пустым."));
			} else {
				streetName = streetName.trim();
				List<Street> findStreets = daoManager.getDao(StreetDao.class).findAllByNameAndTownEx(town.getId(),streetName);
				if (findStreets.isEmpty()) {
					Street street = new Street();
					street.setTown(town);
					street.setName(streetName);
					daoManager.begin();
					daoManager.getGenericDao().save(street);
					daoManager.commit();
					json.put("streetId", street.getId());
				} else {
					json.put("message", String.format(t("Улица %s уже существует"),streetName));
				}
			}
		}

		return new JSONStreamResponse(json);
	}

	public String getBuildingsUpdateLink() {
		return resources.createEventLink("buildingsUpdate").toString();
	}

	// Building suggestions cover the given street and every geoobject id that GeometryService
	// links to it. The street's own id is added to that collection, and buildings are then matched
	// by number against the query.
	public StreamResponse onBuildingsUpdate() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");
		Long streetId = Long.parseLong(request.getParameter("streetId"));

		List<Building> buildings = null;

		final GenericDao genericDao = daoManager.getGenericDao();

		Collection<Long> streetsId = GeometryService.getInstance().findAllGeoobjectsIds(new GeoobjectResolver() {
			public GeoObject resolve(Long geoobjectId) {
				return genericDao.findById(GeoObject.class, geoobjectId);
			}
		}, streetId);
		streetsId.add(streetId);
		buildings = daoManager.getDao(BuildingDao.class).findByStreetAndiLikeNumber(streetsId, query);

		JSONArray suggestions = new JSONArray();
		for (Building building : buildings) {
			JSONObject object = new JSONObject();
			object.put("completeText", building.getNumber());
			object.put("itemId", building.getId());
			object.put("itemType", 0);
			object.put("prefix", "");
			suggestions.put(object);
		}

		jsonResult.put("query", query);
		jsonResult.put("suggestions", suggestions);

		return new JSONStreamResponse(jsonResult);
	}

	public String getCheckBuildingUrl() {
		return resources.createEventLink("checkBuilding").toString();
	}

	// Works like the other check handlers but searches buildings on the street and its linked
	// geoobjects. A blank query skips the lookup, and the reply then holds a null id and a null
	// message.
	public StreamResponse onCheckBuilding() {
		JSONObject jsonResult = new JSONObject();
		String query = request.getParameter("query");
		Long streetId = Long.parseLong(request.getParameter("streetId"));
		String requestId = request.getParameter("requestId");

		List<Building> findbuildings = null;
		if (!StringUtils.isBlank(query)) {
			final GenericDao genericDao = daoManager.getGenericDao();

			Collection<Long> streetsId = GeometryService.getInstance().findAllGeoobjectsIds(new GeoobjectResolver() {
				public GeoObject resolve(Long geoobjectId) {
					return genericDao.findById(GeoObject.class, geoobjectId);
				}
			}, streetId);
			streetsId.add(streetId);
			findbuildings = daoManager.getDao(BuildingDao.class).findByStreetAndDistinctNumber(streetsId,query);
		}
		if (findbuildings!=null && !findbuildings.isEmpty()) {
			if (findbuildings.size() == 1) {
				jsonResult.put("id", findbuildings.get(0).getId());
				jsonResult.put("errormessage", null);
			} else {
				jsonResult.put("id", null);
				String errormessage = String.format(t("По запросу '%s' найдено адресов: %s"),query,findbuildings.size());
				jsonResult.put("errormessage", errormessage);
			}
		} else {
			jsonResult.put("id", null);
			jsonResult.put("errormessage", null);
		}
		jsonResult.put("requestId", requestId);

		return new JSONStreamResponse(jsonResult);
	}

	// Returns Java null, not an empty string, when there is no building.
	public String getBuildingId() {
		Building building = value.getBuilding();
		if (building!=null) {
			return building.getId().toString();
		}
		return null;
	}

	public boolean isArchiveOrganziation() {
		return value.getAbstractOrganization().isArchive();
	}

	// An empty id clears the organization's building; any other value must parse as a Long and is
	// looked up as a Building.
	public void setBuildingId(String idvalue) {
		Long buildingId = null;

		if (!StringUtils.isEmpty(idvalue)) {
			buildingId = Long.parseLong(idvalue);
		}

		if (buildingId != null) {
			Building building = daoManager.getGenericDao().findById(Building.class, buildingId);
			value.setBuilding(building);
		} else {
			value.setBuilding(null);
		}
	}

	public String getBuildingValue() {
		Building building = value.getBuilding();
		if (building!=null && building.getNumber()!=null) {
			return building.getNumber();
		}
		return "";
	}

	public String getBuildingStatus() {
		Building buildingOrg = value.getBuilding();
		if (buildingOrg!=null && !StringUtils.isBlank(buildingOrg.getNumber())) {
			return "none";
		}
		return "";
	}

	public boolean isOrganizationHasBuilding() {
		return value.getBuilding() != null;
	}

	public String getNewBuildingCreateLink() {
		return resources.createEventLink("newBuildingCreate").toString();
	}

	// Creates a building with the trimmed number sent in the buildingName parameter, on the given
	// street, but only when the street and its linked geoobjects have no building with that
	// number. The reply carries the names and ids of the building, the street and the street's
	// town, so the client can fill all three address fields from it.
	public StreamResponse onNewBuildingCreate() {
		JSONObject json = new JSONObject();
		Street street = null;

		try {
			Long streetId = Long.parseLong(request.getParameter("streetId"));
			street = daoManager.getGenericDao().findById(Street.class, streetId);
		}
		catch (NumberFormatException e) {
			street = null;
		}

		if (street == null) {
			json.put("message", t("Не удалось обнаружить улицу"));
		} else {
			String buildingNumber = request.getParameter("buildingName");
			if (StringUtils.isBlank(buildingNumber)) {
				json.put("message",  t("Номер дома не может быть пустым"));
			} else {
				buildingNumber = buildingNumber.trim();
				final GenericDao genericDao = daoManager.getGenericDao();
				Collection<Long> streetsId = GeometryService.getInstance().findAllGeoobjectsIds(new GeoobjectResolver() {
					public GeoObject resolve(Long geoobjectId) {
						return genericDao.findById(GeoObject.class, geoobjectId);
					}
				}, street.getId());
				List<Building> findBuilding = daoManager.getDao(BuildingDao.class).findByStreetAndDistinctNumber(streetsId,buildingNumber);
				if (findBuilding.isEmpty()) {
					daoManager.begin();
					Building newBuilding = daoManager.getDao(BuildingDao.class).createByNumberStreetOrTown(street.getTown(), street, buildingNumber);
					daoManager.commit();
					json.put("building", newBuilding.getNumber());
					json.put("buildingId", newBuilding.getId());
					json.put("street", street.getName());
					json.put("streetId", street.getId());
					json.put("town", street.getTown().getName());
					json.put("townId", street.getTown().getId());
				} else {
					json.put("message", String.format(t("Номер дома %s  уже существует"), buildingNumber));
				}
			}
		}

		return new JSONStreamResponse(json);
	}

	public String getOffice() {
		return value.getOfficeNumber();
	}

	// Only an empty string clears the office. Other text is trimmed, so an input of spaces alone
	// is stored as an empty string.
	public void setOffice(String office) {
		if (StringUtils.isEmpty(office)) {
			value.setOfficeNumber(null);
		} else {
			value.setOfficeNumber(office.trim());
		}
	}

	public String getHitInBuildingCreateLink() {
		return resources.createEventLink("hitInBuilding").toString();
	}

	// Tells the client whether a clicked point lies inside the building. Decimal commas are
	// accepted: "55,7" parses as 55.7. In booking mode the point must lie strictly inside the
	// geocoded bounding box, north of the south-east latitude and south of the north-west one, and
	// between the two longitudes. When booking mode finds no building location, the result stays
	// true. Otherwise the point is converted to EPSG:3395 and tested against the building's stored
	// geometry.
	public StreamResponse onHitInBuilding() {
		Boolean result = true;
		JSONObject json = new JSONObject();
		Double lng = Double.parseDouble(request.getParameter("lng").replace(',','.'));
		Double lat = Double.parseDouble(request.getParameter("lat").replace(',','.'));

		if (bookingMode) {
			BuildingLocation buildingLocation = new BookingBuildingLocation(geocoderService).buildingLocation(request, daoManager);
			if (buildingLocation != null) {
				BoundedBox boundedBox = buildingLocation.getBoundedBox();
				result = boundedBox.getNorthWest().getLat() > lat && boundedBox.getSouthEast().getLat() < lat &&
						boundedBox.getNorthWest().getLon() < lng && boundedBox.getSouthEast().getLon() > lng;
			}
		} else {
			Long buildingId = Long.parseLong(request.getParameter("buildingId"));
			double [] location = EPSGConverter.epsg4326To3395(lng,lat);
			result = daoManager.getDao(GeometryDAO.class).isHitInGeometryOfBuilding(location[0],location[1],buildingId);
		}
		json.put("hitInBuilding", result);
		return new JSONStreamResponse(json);
	}

	public Float getlat() {
		return lat;
	}

	public Float getlng() {
		return lng;
	}

	// Answers with {"location":{"lat":..,"lng":..}} when the location service finds the building,
	// and with an empty object when it does not.
	public StreamResponse onBuildingLocation()
	{
		return buildingLocationToJson(locationService.buildingLocation(request, daoManager));
	}

	private JSONStreamResponse buildingLocationToJson(BuildingLocation buildingLocation)
	{
		JSONObject json = new JSONObject();
		if (buildingLocation != null)
		{
			JSONObject location = new JSONObject();
			location.put("lat", buildingLocation.getLocation().getLat());
			location.put("lng", buildingLocation.getLocation().getLon());
			json.put("location", location);
		}
		return new JSONStreamResponse(json);
	}

	public String getBuildingLocationLink()
	{
		return resources.createEventLink("buildingLocation").toString();
	}

	// Each coordinate falls back on its own: the organization's value first, then the building's,
	// then the branch center. With no organization position, a building at 55.1,37.2 and a branch
	// center at 54,36, the result is lat 55.1 and lng 37.2. The locals shadow the fields so that
	// the fallback never changes the stored marker.
	public String getMapCenterLocation() {
		Float lat = this.lat;
		Float lng = this.lng;

		// Если мы не задали координаты организация и есть координаты здания, берем координаты здания
		if (lat==null && buildingLat!=null) {
			lat = buildingLat;
		} else if (lat==null) {
			lat = branchLat;
		}

		if (lng==null && buildingLng!=null) {
			lng = buildingLng;
		} else if (lng==null) {
			lng = branchLng;
		}

		JsonObject result = new JsonObject();
		result.addProperty("lat", lat );
		result.addProperty("lng", lng);
		return result.toString();
	}
	
	// The closer organization zoom applies when either the organization or its building has a full
	// position; otherwise the branch zoom applies.
	public int getMapZoom() {
		if ((lat!=null && lng!=null) || (buildingLat!=null && buildingLng!=null)) {
			return zoomInOrganizationLocation;
		}
		return zoomInBranchLocation;
	}

	public int getZoomMarkerOff()
	{
		return zoomInBranchLocation;
	}

	public int getZoomMarkerOn()
	{
		return zoomInOrganizationLocation;
	}
	
	// Only the organization's own coordinates count here, so a building position alone shows no
	// marker.
	public boolean isHasMarker() {
		return getlat()!=null && getlng()!=null;
	}

	// setLat and setLng each recompute X and Y only when both coordinates are set, and clear them
	// otherwise. Whichever setter runs second during form submission therefore decides the stored
	// EPSG:3395 position: if the latitude is submitted first while lng is still null, X and Y are
	// cleared until setLng fills them in.
	public void setLat(Float lat) {
		this.lat = lat;

		if (this.lat!=null && lng!=null) {
			double [] location = EPSGConverter.epsg4326To3395(lng,this.lat);
			value.setX(new Float(location[0]));
			value.setY(new Float(location[1]));
		} else {
			value.setX(null);
			value.setY(null);
		}
	}

	public void setLng(Float lng) {
		this.lng = lng;
		
		if (lat!=null && this.lng!=null) {
			double [] location = EPSGConverter.epsg4326To3395(this.lng,lat);
			value.setX(new Float(location[0]));
			value.setY(new Float(location[1]));
		} else {
			value.setX(null);
			value.setY(null);
		}
	}

    // Lists only keywords without a tag, sorted and joined with ", ", so "bar" and "cafe" show as
    // "bar, cafe".
    public String getKeyWords() {
		List<String> list = new ArrayList<String>();
		for (Keyword keyword: value.getKeywords()) {
			if (keyword.getTag() == null ) {
				list.add(keyword.getName());
			}
		}
		Collections.sort(list);
		return StringUtils.join(list,", ");
	}

	// Replaces the organization's whole keyword set. An empty input gives an empty set. Otherwise
	// each comma-separated part is lowercased and trimmed, so " Cafe" becomes "cafe". An existing
	// untagged keyword with that name, compared case-insensitively, is reused, taking the first
	// match, and any other name becomes a new Keyword.
	public void setKeyWords(String keyWords) {
		if (StringUtils.isEmpty(keyWords)) {
			value.setKeywords(new HashSet<Keyword>());
		} else {
			String [] arrayKeywords = keyWords.split(",");
			Set<Keyword> newKeywords = new HashSet<Keyword>();
			for (String namekeyword: arrayKeywords) {
				if (!StringUtils.isEmpty(namekeyword)) {
					namekeyword = namekeyword.toLowerCase().trim();
					@SuppressWarnings("unchecked")
					List<Keyword> kws = entityManager.createQuery("from Keyword where lower(name) = :name and tag is null").setParameter("name", namekeyword).getResultList();
					if (kws.size() != 0) {
						newKeywords.add(kws.get(0));
					} else {
						Keyword newkeyword = new Keyword();
						newkeyword.setName(namekeyword);
						newKeywords.add(newkeyword);
					}
				}
			}

			value.setKeywords(newKeywords);
		}
	}

    public List<Tag> getTags() {
        return loadLocalizeTag(value.getTags());
    }

    // Reads the tag of the current loop iteration, so it only works while the template is
    // iterating over tags.
    public boolean isLocalizedTag() {
        LocaleTagDao localeTagDao = daoManager.getDao(LocaleTagDao.class);
        return localeTagDao.isTagLocalized(tag.getId(), getActiveLocale().get());
    }

    public String getTagsUpdateLink() {
        return resources.createEventLink("tagsUpdate").toString();
    }

    // Computes the suggestions from the organization's current tags and the component's branch
    // parameter; with no current tags it returns an empty list and no query runs.
    public List<Tag> getPossibleTags() {
        List<Tag> tags = value.getTags();
        if (tags.isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> currentTagIds = new ArrayList<Long>(tags.size());
        for (Tag t : tags) {
            currentTagIds.add(t.getId());
        }

        return loadLocalizeTag(loadPossibleTags(currentTagIds, branch.getId()));
    }

    // Swaps each tag for the tag attached to its LocaleTag in the active locale, when there is
    // one, and keeps the original tag otherwise. The output keeps the order and length of the
    // input. The lookup map is keyed by each LocaleTag's own id and queried with tag ids.
    private List<Tag> loadLocalizeTag(List<Tag> tags) {
        List<Long> tagsIds = new ArrayList<Long>(tags.size());
        for(Tag t : tags) {
            tagsIds.add(t.getId());
        }

        final List<LocaleTag> localeTags = daoManager.getDao(LocaleTagDao.class).findByTagIds(tagsIds, getActiveLocale().get());

        final Map<Long, LocaleTag> localeTagMap = convertListLocaleTagToMap(localeTags);

        List<Tag> result = new ArrayList<Tag>();

        for (Tag t : tags) {
            LocaleTag localeTag = localeTagMap.get(t.getId());
            Tag resultTag = null;
            if (localeTag == null) {
                resultTag = t;
            } else  {
                resultTag = localeTag.getTag();
            }
            result.add(resultTag);
        }

        return result;
    }

    // If two LocaleTags share an id, the later one wins.
    private Map<Long, LocaleTag> convertListLocaleTagToMap(List<LocaleTag> localeTags) {
        final Map<Long, LocaleTag> result = new HashMap<Long, LocaleTag>();
        for (LocaleTag localeTag : localeTags) {
            result.put(localeTag.getId(), localeTag);
        }
        return result;
    }

	// An empty id list returns an empty list without any query. Otherwise the DAO's candidates for
	// the branch are fetched, and the current tags are then removed from them, which depends on
	// Tag equality between the two query results.
	public List<Tag> loadPossibleTags(List<Long> currentTagIds, Long branchId) {
		if (currentTagIds.isEmpty()) {
			return Collections.emptyList();
		}

		List<Tag> currentTags = daoManager.getGenericDao().resolveIds(Tag.class, currentTagIds);

		List<Tag> result = daoManager.getDao(TagDao.class).findPossibleTags(branchId, currentTagIds, maxTags);
		for (Tag t : currentTags) {
			result.remove(t);
		}
		return result;
	}

	// tagsIds is a multi-valued request parameter; when it is absent the list is empty and so is
	// the reply. Each id and currentRSBranchId must parse as a Long.
	public StreamResponse onPossibleTags() {
		String[] tagsIds = request.getParameters("tagsIds");
		if (tagsIds == null) {
			tagsIds = new String[0];
		}
		Long currentBranchId = new Long(request.getParameter("currentRSBranchId"));
		
		List<Long> currentTagIds = new ArrayList<Long>(tagsIds.length);
		for (String tagId : tagsIds) {
			currentTagIds.add(new Long(tagId));
		}
		
		List<Tag> possibleTags = loadLocalizeTag(loadPossibleTags(currentTagIds, currentBranchId));
		JSONArray resultTags = new JSONArray();
		for (Tag t : possibleTags) {
			JSONObject tag = new JSONObject();
			tag.put("id", t.getId());
			tag.put("name", t.getName());
			resultTags.put(tag);
		}

		JSONObject jsonResult = new JSONObject();
		jsonResult.put("tags", resultTags);
		return new JSONStreamResponse(jsonResult);
	}
    
    public String getPossibleTagsUrl() {
        return resources.createEventLink("possibleTags").toString();
    }

    // Tags are searched within the branch sent by the client. The bracketed prefix, such as
    // "[12]", is the tag's usage count in the branch from WebTownService, and it costs one count
    // query per suggestion.
    public StreamResponse onTagsUpdate() {
        JSONObject jsonResult = new JSONObject();
        String query = request.getParameter("query");
        Long currentBranchId = new Long(request.getParameter("currentRSBranchId"));

        List<LocaleTag> tags = daoManager.getDao(LocaleTagDao.class).getTagIdsByRsbranchId(currentBranchId, query, getActiveLocale().get());
        Long idRSBranch = webTownService.getBranch().getId();

        JSONArray suggestions = new JSONArray();
        for (LocaleTag tag : tags) {
            JSONObject object = new JSONObject();
            object.put("completeText", tag.getName());
            object.put("itemId", tag.getId());
            object.put("itemType", 0);
            long countUseTagInRSBranch = daoManager.getDao(TagDao.class).getCountUseTagInRSBranch(tag.getId(), idRSBranch);
            object.put("prefix", "["+countUseTagInRSBranch+"]");
            suggestions.put(object);
        }

        jsonResult.put("query", query);
        jsonResult.put("suggestions", suggestions);

        return new JSONStreamResponse(jsonResult);
    }

    public String getCheckTagUrl() {
        return resources.createEventLink("checkTag").toString();
    }

    // The same one, many or none rule as the address checks. A single match also returns its name,
    // and any exception from the lookup is swallowed as no match.
    public StreamResponse onCheckTag() {
        JSONObject jsonResult = new JSONObject();
        String query = request.getParameter("query");
        String requestId = request.getParameter("requestId");
        Long currentBranchId = new Long(request.getParameter("currentRSBranchId"));
        List<LocaleTag> findtags = null;
        if (!StringUtils.isBlank(query)) {
            try {
                findtags = daoManager.getDao(LocaleTagDao.class).findTagIdsByNameAndBranchIdIgnoreCase(currentBranchId, query, getActiveLocale().get());
            } catch (Exception ignore) {
            }
        }
        if (findtags!=null && !findtags.isEmpty()) {
            if (findtags.size() == 1) {
                jsonResult.put("id", findtags.get(0).getId());
                jsonResult.put("name", findtags.get(0).getName());
                jsonResult.put("errormessage", null);
            } else {
                jsonResult.put("id", null);
                String errormessage = "По запросу '" + query + "' найдено рубрик: " + findtags.size();
                jsonResult.put("errormessage", errormessage);
            }
        } else {
            jsonResult.put("id", null);
            jsonResult.put("errormessage", null);
        }
        jsonResult.put("requestId", requestId);

        return new JSONStreamResponse(jsonResult);
    }

    // Serializes the localized tags as a JSON array of id and name objects; setTagsList reads the
    // same shape back.
    public String getTagsList() {
        JSONArray jsonArray = new JSONArray();
        for(Tag tag: getTags()) {
            JSONObject object = new JSONObject();
            object.put("id", tag.getId());
            object.put("name", tag.getName());
            jsonArray.put(object);
        }

        return jsonArray.toString();
    }

    // Rebuilds the ordered tag list from the submitted JSON array. Ids that resolve to no stored
    // Tag are skipped. Existing OrganizationTag rows for a tag are reused, and new ones are
    // created for other tags. Each row's orderRate is its index in the submitted array, so [5, 9,
    // 7] with 9 unknown gives tag 5 rate 0 and tag 7 rate 2.
    public void setTagsList(String jsonStr) {
        JSONArray jsonArray = new JSONArray(jsonStr);

        Tag[] jsonTags = JsonUtils.parseArray(jsonArray, Tag.class);
        List<OrganizationTag> organizationTags = new ArrayList<OrganizationTag>(jsonTags.length);

        Map<Long, OrganizationTag> oldOrganizationTags = convertOrganizationTagListToMap(
                daoManager.getDao(OrganizationTagDao.class).findByOrganization(value)
        );

        Map<Long, Tag> tags = getOrganizationTags(jsonTags);

        for (int i = 0; i < jsonTags.length; i++) {
             Tag tagNumber = tags.get(jsonTags[i].getId());
             if (tagNumber != null) {
                 OrganizationTag ot = getOrganizationTag(oldOrganizationTags, tagNumber, value);
                 ot.setOrderRate(i);
                 organizationTags.add(ot);
             }
        }
        value.setOrganizationTags(organizationTags);
    }

    private Map<Long, Tag> convertTagListToMap(List<Tag> tags) {
        Map<Long, Tag> resut = new HashMap<Long, Tag>();
        for (Tag tag : tags) {
            resut.put(tag.getId(), tag);
        }

        return resut;
    }
    // Loads the persisted Tag for every submitted id and keys the result by id, so that unknown
    // ids read back as null.
    private Map<Long, Tag> getOrganizationTags(Tag[] jsonTags) {
        List<Long> tagIds = new ArrayList<Long>(jsonTags.length);
        for (Tag tag : jsonTags) {
            tagIds.add(tag.getId());
        }

        return convertTagListToMap(daoManager.getGenericDao().resolveIds(Tag.class, tagIds));
    }

    // Keys the organization's existing rows by tag id; when two rows share a tag, the later one is
    // kept.
    private Map<Long,OrganizationTag> convertOrganizationTagListToMap(List<OrganizationTag> tags) {
        Map<Long, OrganizationTag> result = new HashMap<Long, OrganizationTag>(tags.size());

        for (OrganizationTag ot : tags) {
            result.put(ot.getTag().getId(), ot);
        }

        return result;
    }

    // Returns the existing row for the tag, or a new one linked to both the organization and the
    // tag.
    private OrganizationTag getOrganizationTag(Map<Long, OrganizationTag> oldOrganizationTags, Tag tag, Organization organization) {
        OrganizationTag organizationTag = oldOrganizationTags.get(tag.getId());
        if (organizationTag == null) {
            organizationTag = new OrganizationTag();
            organizationTag.setOrganization(organization);
            organizationTag.setTag(tag);
        }

        return organizationTag;
    }

	// Builds one buffer entry for each of the seven days with a fresh WorkTimes. Times are copied
	// from the organization's matching WorkDay when it has one, and left unset otherwise. A null
	// work day list on the organization is first replaced with an empty one, so later calls can
	// add to it.
	private void initWorkTime() {
		if (value.getWorkDays()==null) {
			value.setWorkDays(new ArrayList<WorkDay>());
		}
		workWeak = new ArrayList<WorkDay>();
		for (int i=0;i<DAY_NUMS.length;i++) {
			WorkDay orgOneDay =  findWorkDay(value.getWorkDays(),i);
			WorkDay oneDay = new WorkDay();
			oneDay.setDayNum(i);
			WorkTimes workTimes = new WorkTimes();
			oneDay.setWorkTimes(workTimes);
			if (orgOneDay!=null && orgOneDay.getWorkTimes()!=null) {
				workTimes.setBeginWork(orgOneDay.getWorkTimes().getBeginWork());
				workTimes.setEndWork(orgOneDay.getWorkTimes().getEndWork());
				workTimes.setBeginLunch(orgOneDay.getWorkTimes().getBeginLunch());
				workTimes.setEndLunch(orgOneDay.getWorkTimes().getEndLunch());
			}
			workWeak.add(oneDay);
		}
	}

	// A linear search by day number that returns the first match; a null list or no match gives
	// null.
	private WorkDay findWorkDay(List<WorkDay> list, Integer day) {
		if (list!=null) {
			for (WorkDay oneDay: list) {
				if (oneDay.getDayNum().equals(day)) {
					return oneDay;
				}
			}
		}
		return null;
	}

	private boolean existWorkDay(Integer findDay) {
		return findWorkDay(value.getWorkDays(), findDay) != null;
	}

	public String getDayName() {
		return DAY_NAMES[day];
	}

	public int[] getDayOfWeek() {
		return DAY_NUMS;
	}

	// A checked day ensures that the organization has a WorkDay for it and gives that WorkDay the
	// buffer's WorkTimes object itself, not a copy. Time setters that run before or after this
	// call therefore both end up in the organization. An unchecked day removes any existing
	// WorkDay.
	public void setCurrentSelected(boolean checked) {
		if (workWeak == null) {
			initWorkTime();
		}
		WorkDay workDay = findWorkDay(value.getWorkDays(),day);
		if (checked) {
			if (workDay==null) {
				workDay = new WorkDay();
				workDay.setDayNum(day);
				workDay.setOrganization(value);
				value.getWorkDays().add(workDay);
			}
			workDay.setWorkTimes(findWorkDay(workWeak, day).getWorkTimes());
		} else if (workDay!=null) {
			value.getWorkDays().remove(workDay);
		}
	}

	public boolean getCurrentSelected() {
		if (workWeak == null) {
			initWorkTime();
		}
		return existWorkDay(day);
	}

	public String getBeginWork() {
		if (workWeak == null) {
			initWorkTime();
		}
		// Times go through OrganizationToolkit, which converts between the stored integer and the
		// form's text.
		return OrganizationToolkit.intToTimeStr(workWeak.get(day).getWorkTimes().getBeginWork());
	}

	public void setBeginWork(String valueStr) {
		if (workWeak == null) {
			initWorkTime();
		}
		workWeak.get(day).getWorkTimes().setBeginWork(OrganizationToolkit.strTimeToInt(valueStr));
	}

	public String getEndWork() {
		if (workWeak == null) {
			initWorkTime();
		}
		return OrganizationToolkit.intToTimeStr(workWeak.get(day).getWorkTimes().getEndWork());
	}

	public void setEndWork(String valueStr) {
		if (workWeak == null) {
			initWorkTime();
		}
		workWeak.get(day).getWorkTimes().setEndWork(OrganizationToolkit.strTimeToInt(valueStr));
	}


	public String getBeginLunch() {
		if (workWeak == null) {
			initWorkTime();
		}
		return OrganizationToolkit.intToTimeStr(workWeak.get(day).getWorkTimes().getBeginLunch());
	}

	public void setBeginLunch(String valueStr) {
		if (workWeak == null) {
			initWorkTime();
		}
		workWeak.get(day).getWorkTimes().setBeginLunch(OrganizationToolkit.strTimeToInt(valueStr));
	}

	public String getEndLunch() {
		if (workWeak == null) {
			initWorkTime();
		}
		return OrganizationToolkit.intToTimeStr(workWeak.get(day).getWorkTimes().getEndLunch());
	}

	public void setEndLunch(String valueStr) {
		if (workWeak == null) {
			initWorkTime();
		}
		workWeak.get(day).getWorkTimes().setEndLunch(OrganizationToolkit.strTimeToInt(valueStr));
	}

	// Loads every card and rebuilds the map from scratch each time it is called.
	public void initCards() {
		cards = new HashMap<Long, Card>();
		for (Card cCard: daoManager.getGenericDao().findAll(Card.class)) {
			cards.put(cCard.getId(), cCard);
		}
	}

	// Reloads the cards on every call, which also leaves the map filled for getCardName and
	// getCurrentCardChecked in the same loop.
	public Set<Long> getCardsKey() {
		initCards();
		return cards.keySet();
	}

	public String getCardName() {
		return cards.get(currentCardKey).getName();
	}

	// A null card list is treated as empty, so nothing shows as checked.
	public boolean getCurrentCardChecked() {
		if (cardset == null) {
			cardset = Collections.emptyList();
		}
		return cardset.contains(cards.get(currentCardKey));
	}

	// During form submission the card map may not exist yet, so it is loaded here first. Checking
	// adds a card at most once, and unchecking removes it.
	public void setCurrentCardChecked(boolean currentValue) {
		if (cards == null) {
			initCards();
		}
		Card mapValue = cards.get(currentCardKey);
		if (cardset == null) {
			cardset = new ArrayList<Card>();
		}

		if (currentValue) {
			if (!cardset.contains(mapValue)) {
				cardset.add(mapValue);
			}
		} else {
			cardset.remove(mapValue);
		}
	} 

	// Formats the newest audit entry's update time with the pattern "dd-MM-yyyy HH:mm", or returns
	// the localized "no information" text when there is no entry.
	public String getLastUpdate() {
		try {
			DefaultFilter defaultFilter = new DefaultFilter();
			defaultFilter = defaultFilter.eq("organization", value);
			GenericDao dao = daoManager.getGenericDao();
			// With a limit of 1 and descending dateUpdate, only the latest audit entry is read; the
			// limit is lifted again for the request's later queries. Any exception falls through to
			// the "no information" text.
			dao.setResultLimit(1);
			List<OrganizationAudit> list = dao.findAll(OrganizationAudit.class, defaultFilter, new Order[]{Order.desc("dateUpdate")});
			dao.setResultLimit(0);
			// No audit entry falls through to the same "no information" text as a failure does.
			if(list.isEmpty() == false) {
				Date lastEditDate = list.get(0).getDateUpdate();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				return sdf.format(lastEditDate);
				
			}
		} catch (Exception ex) {
		}
		return t("Нет информации");
	}
	
	public String getHistoryEditURL() {
		return URL_HISTORY_EDIT + value.getId();
	}

	public Organization getValue() {
		return value;
	}

	public String getApiUrl() {
		return apiUrl;
	}
}
