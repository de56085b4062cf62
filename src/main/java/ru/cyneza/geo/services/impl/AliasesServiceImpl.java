/*
 * Builds public page URLs for organizations from aliases loaded through OrganizationDao, either
 * for one id or for a batch, in a given locale or in the server locale read from configuration.
 * The single and batch lookups both pass each OrganizationAlias through getUrl. getUrl joins the
 * global context, an optional locale segment and the alias into a path that ends with a slash.
 * Looking up an id from an alias is not done here: that method logs an error and returns null.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import org.slf4j.Logger;

import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.models.OrganizationAlias;
import ru.cyneza.geo.models.UrlAliases;
import ru.cyneza.geo.services.AliasesService;
import ru.cyneza.geo.services.AliasesServiceLocale;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.local.LanguageUrlCache;

public class AliasesServiceImpl implements AliasesService, AliasesServiceLocale {

	private final static Logger LOGGER = LoggerFactory.make();

	private DaoManager daoManager;

	private PortalConstants portalConstants;

	private String personalPagesContext;

	private LanguageUrlCache languageUrlCache;

	private Locale serverLocale;

	public AliasesServiceImpl(DaoManager daoManager, PortalConstants portalConstants,
			Configuration configuration, LanguageUrlCache languageUrlCache) {
		this.daoManager = daoManager;
		this.portalConstants = portalConstants;
		// The "serverLocale" setting is parsed as a language tag and used as the locale for the
		// overloads that take no locale.
		serverLocale = Locale.forLanguageTag(configuration.get(String.class, "serverLocale"));
		this.personalPagesContext = configuration.get(String.class, "personalPagesContext");
		this.languageUrlCache = languageUrlCache;
	}

	@Override
	public String getAliasByAppAndID(UrlAliases.AppName appName, Long id) {
		return getAliasByAppIdAndLocale(appName, id, serverLocale);
	}

	@Override
	public String getAliasByAppIdAndLocale(UrlAliases.AppName appName, Long id, Locale locale) {
		// The alias is looked up by organization id alone; when the DAO finds none, the caller
		// gets null rather than a URL.
		OrganizationAlias organizationAlias = daoManager.getDao(OrganizationDao.class).getOrganizationAlias(id);
		if (organizationAlias != null) {
			return getUrl(organizationAlias, locale);
		}
		return null;
	}

	@Override
	@Deprecated
	public Long getIdByAliasAndApp(UrlAliases.AppName appName, String alias) {
		LOGGER.error("Use deprecated method 'getIdByAliasAndApp'");
		return null;
	}

	@Override
	public Map<Long, String> getAliasesByIdsAndLocale(Long[] organizationsId, UrlAliases.AppName appName, Locale locale) {
		// Ids with no stored alias are simply absent from the returned map, so an empty input or
		// no matches gives an empty map.
		List<Long> orgIds = Arrays.asList(organizationsId);
		List<OrganizationAlias> organizationsAliases = daoManager.getDao(OrganizationDao.class).getOrganizationsAliases(orgIds);
		Map<Long, String> result = new HashMap<>(organizationsId.length);
		for (OrganizationAlias organizationAlias : organizationsAliases) {
			result.put(organizationAlias.getOrganizationId(), getUrl(organizationAlias, locale));
		}
		return result;
	}

	@Override
	public Map<Long, String> getAliasesByIds(Long[] organizationsId, UrlAliases.AppName appName) {
		return getAliasesByIdsAndLocale(organizationsId, appName, serverLocale);
	}

	private String getUrl(OrganizationAlias organizationAlias, Locale locale) {
		String alias = organizationAlias.getAlias();
		// A null from the cache means no locale segment; otherwise the value gets a leading slash,
		// for example "en" becomes "/en".
		String urlLocale = languageUrlCache.getLocaleUrlByLocaleNoServerLocale(locale);
		if (urlLocale == null) {
			urlLocale = "";
		} else {
			urlLocale = "/" + urlLocale;
		}
		// An alias with a slash between non-empty parts, such as "acme/shop", is placed right
		// after the locale. A plain alias such as "acme" goes under personalPagesContext: with
		// context "/portal", locale "/en" and personal context "p" it gives "/portal/en/p/acme/".
		// A trailing slash alone ("acme/") splits into one part and takes the personal-pages form.
		if (alias.split("/").length > 1) {
			return String.format("%s%s/%s/", portalConstants.getGlobalContext(), urlLocale, alias);
		}
		return String.format("%s%s/%s/%s/", portalConstants.getGlobalContext(), urlLocale, personalPagesContext, alias);
	}

}
