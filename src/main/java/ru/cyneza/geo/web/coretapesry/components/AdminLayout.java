/*
 * A Tapestry layout component for admin pages. It builds its navigation from a comma-separated
 * message listing page names, marks the page being rendered, and offers the list of towns. The
 * "changeTown" action link sets the current town through WebTownService, and it redirects to that
 * town's subdomain only when the request arrived on a different town's subdomain.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.annotation.Resource;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Cached;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.web.portal.TapestryRequestCombiner;

@IncludeJavaScriptLibrary("classpath:ru/cyneza/geo/web/coretapesry/components/AdminLayout.js")
public class AdminLayout {

	@Parameter(defaultPrefix = BindingConstants.LITERAL)
	@Property
	private String title;

	/**
	 * Not a parameter: it holds whichever page name the component is currently working with, such
	 * as one entry of getPageNames.
	 */
	@Property
	private String pageName;

	@Inject
	private ComponentResources resources;

	@Property
	@Parameter
	private Block head;
	@Inject
	private Messages messages;

	@Resource
	private DaoManager daoManager;

	@Resource
	private WebTownService webTownService;

	@Resource
	private PortalConstants portalConstants;

	@Inject
	private RequestGlobals requestGlobals;

	@Property
	private WebTown varTown;

	@Resource
	private UserService userService;
	
	@Property
	@Parameter
	private boolean dontSelectTown;

	/**
	 * The comparison ignores case, so "index" matches a rendered page named "Index".
	 */
	public boolean isCurPage() {
		return resources.getPageName().equalsIgnoreCase(pageName);
	}

	public String[] getPageNames() {
		// Splits on a comma plus any following whitespace: "Index, Users,Towns" yields ["Index",
		// "Users", "Towns"].
		return messages.get("admin-layout-pages").split(",\\s*");
	}

	public String getPageLink() {
		// Uses pageName as a message key and returns that message's text.
		return resources.getMessages().get(pageName);
	}

	public String getCurPageLink() {
		return resources.getMessages().get(resources.getPageName());
	}

	@Cached
	public List<WebTown> getTowns() {
		return daoManager.getGenericDao().findAll(WebTown.class);
	}

	/**
	 * Bound to the "changeTown" action link, which carries the town id as its context. On another
	 * town's subdomain, which wins over the cookie, it goes on to the chosen town's subdomain.
	 */
	URL onActionFromChangeTown(Long townId) throws MalformedURLException {
		
		WebTown town = daoManager.getGenericDao().findById(WebTown.class,townId);
		// The current town is stored before the domain check, so it changes even when no redirect
		// follows.
		webTownService.setCurrentWebTown(town);
		WebTown domainTown = webTownService.getWebTownByDomain();
		// When no town owns the request's domain, or the domain already belongs to the chosen
		// town, no redirect is built.
		if (domainTown != null && !domainTown.getId().equals(town.getId())) {
			return new URL(TapestryRequestCombiner.getUrlWithSubdomain(portalConstants.getServerName(), town.getDomainName(), requestGlobals));
		}
		// Returning null from an action handler makes Tapestry render the containing page again.
		return null;
	}

	public WebTown getTown() {
		return webTownService.getCurrentWebTown();
	}
	public User getUser() {
		return userService.getCurrentUser();
	}

}
