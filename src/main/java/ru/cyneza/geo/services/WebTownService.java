/*
 * Declares operations for reading and changing the current web town, town and branch, and for
 * resolving a web town from an event context, a key, a town id, a name, a cookie, the domain or a
 * branch.
 */
package ru.cyneza.geo.services;

import org.apache.tapestry5.EventContext;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.WebTown;

public interface WebTownService
{
	public WebTown getCurrentWebTown();

	public void setCurrentWebTown(WebTown webTown);

	public WebTown getTransientNovokuznezk();

	public RSBranch getBranch();

	public Town getCurrentTown();

	public void setCurrentWebTownByKey(String webTownKey);

	public void setCurrentWebTownByTownId(Long townId);

	public void setCurrentRSBranch(RSBranch rsBranch);

	public WebTown getWebTownFromContext(EventContext context);

	public WebTown findWebTownByName(String name);

	/**
	 * Takes both a town name and a web town id; how the two are combined is left to the
	 * implementation.
	 */
	public WebTown findWebTownByTownName(String townName, Long webTownId);

	public Long getWebTownIdFromCookie();

	public WebTown getWebTownByDomain();

	public WebTown getWebTownByRSBranch(RSBranch rsBranch);

}
