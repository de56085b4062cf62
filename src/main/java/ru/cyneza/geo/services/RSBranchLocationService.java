package ru.cyneza.geo.services;

import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.geoobject.GeoObject;

/** Сервис для работы с показом РС-филиала на карте */
public interface RSBranchLocationService
{
	/** Возвращает ближайший РС-Филиал к заданным координатам */
	public RSBranchLocation getRsbranchLocationByCoodrinate(float latitude,
			float longitude);

	/*** Возвращает РС-филиал, расположенный в объекте */
	public RSBranchLocation getRSbranchLocationByGeoobject(
			GeoObject objectNotFiltered);

	/*** Возвращает РС-филиал, расположенный в объекте по Id */
	public RSBranchLocation getRSbranchLocationByGeoobjectId(Long id);

}
