/*
 * An EndsVertex that passes its type to the superclass and also carries a station place DTO, which
 * can be read and replaced through its getter and setter.
 */
package ru.cyneza.geo.services.routing2;

import ru.cyneza.geo.services.routing2.legacy.StationPlaceDto;

public class EndsStationPlaceVertex extends EndsVertex {
	
	private static final long serialVersionUID = -1335297660990374503L;
	
	private StationPlaceDto stationPlace;

	public EndsStationPlaceVertex(Type type, StationPlaceDto stationPlace) {
		super(type);
		this.stationPlace = stationPlace;
	}

	public StationPlaceDto getStationPlace() {
		return stationPlace;
	}

	public void setStationPlace(StationPlaceDto stationPlace) {
		this.stationPlace = stationPlace;
	}
	
}
