/*
 * Holds portal settings as mutable JavaBean properties: link and context strings, resource URLs,
 * login widget settings, a cache refresh interval and several string-keyed maps. Each setter
 * stores its argument as given and each getter returns the stored value, with no validation,
 * defaults, copying or synchronization, so an unset property reads as null, or 0 for the interval.
 * Maps are shared by reference, so a caller that changes a map returned by a getter changes what
 * every later caller sees. No property is derived from another, so the values are only as
 * consistent as whatever code populates the object.
 */
package ru.cyneza.geo.services;

import java.util.Map;

public class PortalConstants{
	
	/**
	 * Kept as the exact map passed to setWidgets, as are cache and webServices below; a null map
	 * stays null.
	 */
	private Map<String,String> widgets;
	private Map<String,String> cache;
	/**
	 * Per-key zoom levels, stored as strings and never parsed here; the default below is a
	 * separate property, and this class never falls back to it when a key is absent.
	 */
	private Map<String,String> bannerVisibleZoomLevel;
	private String defaultBannerVisibleZoomLevel;
	private Map<String,String> webServices;
	private String globalContext;
	private String serverName;
	private String defaultDomainKey;
	/**
	 * Primitive, so it reads as 0 until setCacheRefreshInterval is called; nothing in this class
	 * fixes a unit for it.
	 */
	private long cacheRefreshInterval;
	private String cabinetContext;
	private String profileContext;
	private String newsContext;
	private String marketContext;
	private String contentLink;
	private String gisLink;
	private String resourceLink;
	private String webResource;
	private String headerWidgetResourceUrl;
	private String headerWidgetResourceUrlV2;
	private String panoramsLink;
	private String registerLink;
	private String newsLink;
	private String marketLink;
	private String profileLink;
	private String playbillLink;
	private String moigorodLink;
	private String desktopsiteLink;
	private String organizationReviewLink;
	private String buildingShowLink;
	private String organizationProfileLink;
	private String organizationNewsLink;
	private String tagSearchLink;
	private String orgSearchLink;
	private String webgisLink;	
	private String restorePswdLink;
	private String webgisURL;
	private String blogLink;
	private String estateLink;
	private String goLink;
	private String organizationPageLink;
	private String lightVersionLink;
	private String catalogMemcachedPrefix;
	
	/**
	 * The three maps below hold boxed values, so looking up a missing key yields null, and
	 * unboxing that result to an int or long throws NullPointerException.
	 */
	private Map<String,Integer> maxOrganizationNews;
	private Map<String,Long> hideFloorInBranch;
	private Map<String,Long> branchesV1;
	
	/**
	 * The accessors for these are named getuLoginJS and so on, so bean introspection reports the
	 * properties as uLoginJS, uLoginOptions and uLoginAuthUrl, matching the field names.
	 */
	private String uLoginJS;
	private String uLoginOptions;
	private String uLoginAuthUrl;
	private String redirectUrl;
	
	/**
	 * From here down, accessors copy no values and check nothing; calling a setter with null
	 * clears the property.
	 */
	public String getProfileContext() {
		return profileContext;
	}
	public void setProfileContext(String profileContext) {
		this.profileContext = profileContext;
	}
	public String getNewsContext() {
		return newsContext;
	}
	public void setNewsContext(String newsContext) {
		this.newsContext = newsContext;
	}
	public String getMarketContext() {
		return marketContext;
	}
	public void setMarketContext(String marketContext) {
		this.marketContext = marketContext;
	}
	public String getNewsLink() {
		return newsLink;
	}
	public void setNewsLink(String newsLink) {
		this.newsLink = newsLink;
	}
	public String getMarketLink() {
		return marketLink;
	}
	public void setMarketLink(String marketLink) {
		this.marketLink = marketLink;
	}
	public String getProfileLink() {
		return profileLink;
	}
	public void setProfileLink(String profileLink) {
		this.profileLink = profileLink;
	}
	
	public void setRegisterLink(String registerLink) {
		this.registerLink = registerLink;
	}
	public String getRegisterLink() {
		return registerLink;
	}
	
	public void setPlaybillLink(String playbillLink) {
		this.playbillLink = playbillLink;
	}
	public String getPlaybillLink() {
		return playbillLink;
	}
	
	public void setMoigorodLink(String moigorodLink) {
		this.moigorodLink = moigorodLink;
	}
	public String getMoigorodLink() {
		return moigorodLink;
	}
	
	public String getOrganizationReviewLink() {
		return organizationReviewLink;
	}
	public void setOrganizationReviewLink(String organizationReviewLink) {
		this.organizationReviewLink = organizationReviewLink;
	}
	public String getBuildingShowLink() {
		return buildingShowLink;
	}
	public void setBuildingShowLink(String buildingShowLink) {
		this.buildingShowLink = buildingShowLink;
	}
	public String getOrganizationProfileLink() {
		return organizationProfileLink;
	}
	public void setOrganizationProfileLink(String organizationProfileLink) {
		this.organizationProfileLink = organizationProfileLink;
	}
	public String getOrganizationNewsLink() {
		return organizationNewsLink;
	}
	public void setOrganizationNewsLink(String organizationNewsLink) {
		this.organizationNewsLink = organizationNewsLink;
	}
	public String getTagSearchLink() {
		return tagSearchLink;
	}
	public void setTagSearchLink(String tagSearchLink) {
		this.tagSearchLink = tagSearchLink;
	}
	public String getOrgSearchLink() {
		return orgSearchLink;
	}
	public void setOrgSearchLink(String orgSearchLink) {
		this.orgSearchLink = orgSearchLink;
	}
	public String getWebgisLink() {
		return webgisLink;
	}
	public void setWebgisLink(String webgisLink) {
		this.webgisLink = webgisLink;
	}
	
	public String getRestorePswdLink() {
		return restorePswdLink;
	}
	public void setRestorePswdLink(String restorePswdLink) {
		this.restorePswdLink = restorePswdLink;
	}
	public String getWebgisURL() {
		return webgisURL;
	}
	/**
	 * Separate from webgisLink; setting one leaves the other unchanged.
	 */
	public void setWebgisURL(String webgisURL) {
		this.webgisURL = webgisURL;
	}
	public void setCabinetContext(String cabinetContext) {
		this.cabinetContext = cabinetContext;
	}
	public String getCabinetContext() {
		return cabinetContext;
	}
	
	public String getBlogLink()
	{
		return blogLink;
	}

	public void setBlogLink(String blogLink)
	{
		this.blogLink = blogLink;
	}
	
	public void setDesktopsiteLink(String desktopsiteLink) {
		this.desktopsiteLink = desktopsiteLink;
	}
	public String getDesktopsiteLink() {
		return desktopsiteLink;
	}
	
	public String getEstateLink() {
		return estateLink;
	}
	public void setEstateLink(String estateLink) {
		this.estateLink = estateLink;
	}
	public void setGisLink(String gisLink) {
		this.gisLink = gisLink;
	}
	public String getGisLink() {
		return gisLink;
	}
	public void setContentLink(String contentLink) {
		this.contentLink = contentLink;
	}
	public String getContentLink() {
		return contentLink;
	}
	public String getResourceLink() {
		return resourceLink;
	}
	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}
	public String getWebResource() {
		return webResource;
	}
	public void setWebResource(String webResource) {
		this.webResource = webResource;
	}
	public void setPanoramsLink(String panoramsLink) {
		this.panoramsLink = panoramsLink;
	}
	public String getPanoramsLink() {
		return panoramsLink;
	}
	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show up through
	 * getWidgets.
	 */
	public void setWidgets(Map<String, String> widgets) {
		this.widgets = widgets;
	}
	/**
	 * Returns the stored map, not a copy; changes made through it alter this object's state.
	 */
	public Map<String, String> getWidgets() {
		return widgets;
	}
	
	public void setCache(Map<String, String> cache) {
		this.cache = cache;
	}
	public Map<String, String> getCache() {
		return cache;
	}
	/**
	 * Accepts any long, including zero or negative values, without checking.
	 */
	public void setCacheRefreshInterval(long cacheRefreshInterval) {
		this.cacheRefreshInterval = cacheRefreshInterval;
	}
	public long getCacheRefreshInterval() {
		return cacheRefreshInterval;
	}
	public void setGoLink(String goLink) {
		this.goLink = goLink;
	}
	public String getGoLink() {
		return goLink;
	}
	public void setGlobalContext(String globalContext) {
		this.globalContext = globalContext;
	}
	public String getGlobalContext() {
		return globalContext;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getServerName() {
		return serverName;
	}
	public void setWebServices(Map<String, String> webServices) {
		this.webServices = webServices;
	}
	public Map<String, String> getWebServices() {
		return webServices;
	}
	public String getOrganizationPageLink() {
		return organizationPageLink;
	}
	public void setOrganizationPageLink(String organizationPageLink) {
		this.organizationPageLink = organizationPageLink;
	}
	public String getLightVersionLink() {
		return lightVersionLink;
	}
	public void setLightVersionLink(String lightVersionLink) {
		this.lightVersionLink = lightVersionLink;
	}
	public String getuLoginJS() {
		return uLoginJS;
	}
	public String getuLoginAuthUrl() {
		return uLoginAuthUrl;
	}
	public void setuLoginJS(String uLoginJS) {
		this.uLoginJS = uLoginJS;
	}
	public void setuLoginAuthUrl(String uLoginAuthUrl) {
		this.uLoginAuthUrl = uLoginAuthUrl;
	}
	public String getuLoginOptions() {
		return uLoginOptions;
	}
	public void setuLoginOptions(String uLoginOptions) {
		this.uLoginOptions = uLoginOptions;
	}
	/**
	 * Stored as given; the URL format is not checked.
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	/**
	 * Returned exactly as set; no separator is appended, so how it joins a key is up to callers.
	 */
	public String getCatalogMemcachedPrefix() {
		return catalogMemcachedPrefix;
	}
	public void setCatalogMemcachedPrefix(String catalogMemcachedPrefix) {
		this.catalogMemcachedPrefix = catalogMemcachedPrefix;
	}
	public Map<String, Integer> getMaxOrganizationNews() {
		return maxOrganizationNews;
	}
	/**
	 * Replaces the whole map reference; entries are not merged with any earlier map.
	 */
	public void setMaxOrganizationNews(Map<String, Integer> maxOrganizationNews) {
		this.maxOrganizationNews = maxOrganizationNews;
	}
	public Map<String, String> getBannerVisibleZoomLevel() {
		return bannerVisibleZoomLevel;
	}
	public void setBannerVisibleZoomLevel(Map<String, String> bannerVisibleZoomLevel) {
		this.bannerVisibleZoomLevel = bannerVisibleZoomLevel;
	}
	public String getDefaultBannerVisibleZoomLevel() {
		return defaultBannerVisibleZoomLevel;
	}
	/**
	 * Independent of the map above; setting it changes no entry in bannerVisibleZoomLevel.
	 */
	public void setDefaultBannerVisibleZoomLevel(
			String defaultBannerVisibleZoomLevel) {
		this.defaultBannerVisibleZoomLevel = defaultBannerVisibleZoomLevel;
	}
	public Map<String, Long> getHideFloorInBranch() {
		return hideFloorInBranch;
	}
	public void setHideFloorInBranch(Map<String, Long> hideFloorInBranch) {
		this.hideFloorInBranch = hideFloorInBranch;
	}

	public Map<String, Long> getBranchesV1() {
		return branchesV1;
	}

	/**
	 * Like the other map setters, keeps the reference, so the caller can still modify the map
	 * afterwards.
	 */
	public void setBranchesV1(Map<String, Long> branchesV1) {
		this.branchesV1 = branchesV1;
	}
	
	@Deprecated
	public String getHeaderWidgetResourceUrl() {
		return headerWidgetResourceUrl;
	}
	@Deprecated
	public void setHeaderWidgetResourceUrl(String headerWidgetResourceUrl) {
		this.headerWidgetResourceUrl = headerWidgetResourceUrl;
	}
	public String getHeaderWidgetResourceUrlV2() {
		return headerWidgetResourceUrlV2;
	}
	public void setHeaderWidgetResourceUrlV2(String headerWidgetResourceUrlV2) {
		this.headerWidgetResourceUrlV2 = headerWidgetResourceUrlV2;
	}
	/**
	 * Returns the key as set; nothing here checks that it appears as a key in any of the maps.
	 */
	public String getDefaultDomainKey() {
		return defaultDomainKey;
	}
	public void setDefaultDomainKey(String defaultDomainKey) {
		this.defaultDomainKey = defaultDomainKey;
	}
}
