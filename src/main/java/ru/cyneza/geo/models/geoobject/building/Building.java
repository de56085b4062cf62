/*
 * Building entity: a GeoObject located by street, town, region and district links, plus a number
 * and a post index. It owns the organizations inside it through a cascading one-to-many. Several
 * methods build address text from these links in different orders. getAddress caches its result in
 * a transient field, while getFullAddress is rebuilt on every call. asAddress copies the location
 * fields into a separate Address object.
 */
package ru.cyneza.geo.models.geoobject.building;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.geoobject.District;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.Region;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;

@Entity
public class Building extends GeoObject {
	private static final Logger LOGGER = LoggerFactory.getLogger(Building.class);
	@Column(name = "building_number")
	private String number;

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "building_street_id")
	private Street street;

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "building_town_id")
	private Town town;

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "building_region_id")
	private Region region;

	private String postIndex;

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "building_district_id")
	private District district;

	/**
	 * Количество этажей в здании.
	 */
	private Integer floor;

	/**
	 * Holds the text built by getAddress and is not persisted. After the first build, changes to
	 * street or number do not show until a new instance is loaded.
	 */
	@Transient
	private String address;
	
	/**
	 * Список организаций в здании <br/>
	 * Используется cascade для того, что бы при удалении здания удалялись и организации в нем.
	 */
	@OneToMany(mappedBy = "building", cascade = CascadeType.ALL)
	private List<Organization> organizations = new ArrayList<Organization>();

	/**
	 * Defaults to false for new buildings. The getter reports true when a loaded value is null.
	 */
	private Boolean aprooved = false;

	public String getPostIndex() {
		return postIndex;
	}

	public void setPostIndex(String postIndex) {
		this.postIndex = postIndex;
	}

	public void setStreet(Street street) {
		this.street = street;
	}

	public Street getStreet() {
		return street;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	public District getDistrict() {
		return district;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public List<Organization> getOrganizations() {
		return organizations;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	/**
	 * Uses getFullAddress, so printing a building touches its lazy town and street links.
	 */
	@Override
	public String toString() {
		return String.format("Building(%s)", getFullAddress());
	}

	@Override
	public String getMapLabel() {
		return getNumber();
	}

	public void setTown(Town town) {
		this.town = town;
	}

	public Town getTown() {
		return town;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public Region getRegion() {
		return region;
	}

	/**
	 * Each call returns a new Address with the six location fields copied over.
	 */
	public Address asAddress() {
		Address address = new Address();
		address.setDistrict(getDistrict());
		address.setNumber(getNumber());
		address.setPostIndex(getPostIndex());
		address.setRegion(getRegion());
		address.setStreet(getStreet());
		address.setTown(getTown());
		return address;
	}

	/**
	 * The first non-null of street full name, district, region or town is used, and then the
	 * number is appended. Example: street "Lenina" with number "5" gives "Lenina, д. 5". Any
	 * exception is logged and "" is returned, and that "" is not cached.
	 */
	public String getAddress() {
		try {
			if (address == null) {
				//Вывод адреса
				StringBuilder sb = new StringBuilder();
				if (getStreet() != null) {
					sb.append(getStreet().getFullName());
				} else if (getDistrict() != null) {
					sb.append(getDistrict().getName());
				} else if (getRegion() != null) {
					sb.append(getRegion().getName());
				} else if (getTown() != null) {
					sb.append(getTown().getName());
				}
				if (getNumber() != null) {
					sb.append(", д. ");
					sb.append(getNumber());
				}
				address = sb.toString();
			}
			return address;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			LOGGER.debug(e.getMessage(), e);
			return "";
		}
	}

	public String getAddressWithTown() {
		String result = getAddress();
		if (getTown() != null) {
			// Example: "Lenina, д. 5" with a town whose full name is "Kazan" gives "Lenina, д. 5
			// (Kazan)".
			return String.format("%s (%s)", result, getTown().getFullName());
		}
		return result;
	}

	/**
	 * Функция возвращает адрес объекта, в случае если id города(assemblyTownId) и id города объекта различны,
	 * название города возвращается в скобках.
	 * @param assemblyTownId
	 */
	public String getAddress(Long assemblyTownId) {
		// The town is added only when both ids are known and they differ. A null assemblyTownId or
		// a missing town gives the plain address.
		if (getTown() != null && assemblyTownId != null && !getTown().getId().equals(assemblyTownId)) {
			return getAddressWithTown();
		}
		return getAddress();
	}

	/**
	 * Puts the town first, with its type name and ". " before it, and then street, district or
	 * region, and then the number. Example: type "г", town "Kazan", street "Lenina", number "5"
	 * gives "г. Kazan, Lenina, д. 5".
	 */
	public String getFullAddress() {
		StringBuilder sb = new StringBuilder();
		if (getTown() != null) {
			if (getTown().getType() != null) {
				sb.append(getTown().getType().getName());
				sb.append(". ");
			}
			sb.append(getTown().getName());
			sb.append(", ");
		}
		if (getStreet() != null) {
			sb.append(getStreet().getFullName());
		} else if (getDistrict() != null) {
			sb.append(getDistrict().getName());
		} else if (getRegion() != null) {
			sb.append(getRegion().getName());
		}
		if (getNumber() != null) {
			sb.append(", д. ");
			sb.append(getNumber());
		}
		return sb.toString();
	}

	public String getTypeName() {
		if (getGeoobjectType() != null) {
			return getGeoobjectType().getName();
		}
		// The default text when no geoobject type is set.
		return "Здание";
	}

	@Override
	public String getDescription() {
		// Returns the cached getAddress text, not the name.
		return getAddress();
	}

	public void setAprooved(Boolean aprooved) {
		this.aprooved = aprooved;
	}

	public Boolean getAprooved() {
		if (aprooved == null) {
			return true;
		} else {
			return aprooved;
		}
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations;
	}
}
