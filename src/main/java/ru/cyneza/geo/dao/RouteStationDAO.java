package ru.cyneza.geo.dao;

import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

import ru.cyneza.geo.models.routing2.RouteStation;

/**
 * Доступ к информации остановок в хранилишище.
 * 
 *
 */
public interface RouteStationDAO  extends com.googlecode.daosupport.dao.Dao<Long, RouteStation>{
	
	/** 
	 * @param rect область поиска
	 * @return все известные остановки для маршрутов
	 */
	public List<RouteStation> findInEnvelope(Envelope rect);
}
