/*
 * Answers the same alias lookups by POSTing hand-built JSON to a remote service whose base URL is
 * the "remoteServices" entry of PortalConstants. Each public method writes its JSON by hand and
 * calls send. send puts the JSON in the form parameter "json", runs the request through
 * getResponse on a new HttpClient and parses the body with Gson into the requested type. HTTP and
 * IO failures are logged and become null, and the batch lookup turns that null into an empty map.
 * Overloads without a locale use the configured server locale.
 */
package ru.cyneza.geo.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.UrlAliases;
import ru.cyneza.geo.services.AliasesService;
import ru.cyneza.geo.services.AliasesServiceLocale;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;

public class AliasesServiceRemote implements AliasesService, AliasesServiceLocale {
	private static final int TIMEOUT = 5000;
	private final String urlOrganizations;
	private final String urlIdByAlias;
	private final String urlAliasById;
	private final Locale serverLocale;

	private final static Logger LOGGER = LoggerFactory.getLogger(AliasesServiceRemote.class);

	@Inject
	public AliasesServiceRemote(PortalConstants portalConstants, @Inject @ConfigurationValue("serverLocale") String serverLocale) {
		String url = portalConstants.getWebServices().get("remoteServices");

		// The endpoint paths are appended to the base with no separator added, so a base of
		// "/services/" gives "/services/advancedInfoLocale/getOrganizationUrlsLocale".
		this.urlOrganizations = url + "advancedInfoLocale/" + "getOrganizationUrlsLocale";
		this.urlIdByAlias = url + "advancedInfo/" + "getIdByAliasAndApp";
		this.urlAliasById = url + "advancedInfoLocale/" + "getAliasByAppAndIdLocale";
		this.serverLocale = Locale.forLanguageTag(serverLocale);
	}

	private String getResponse(PostMethod postMethod) throws IOException {
		// A fresh client is created for every call, so no connection state is kept between
		// requests.
		HttpClient client = new HttpClient();
		// The 5000 ms limit applies separately to obtaining a connection from the connection
		// manager, to connecting and to each socket read, not to the whole request.
		client.getParams().setConnectionManagerTimeout(TIMEOUT);
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		client.getParams().setSoTimeout(TIMEOUT);
		int status = client.executeMethod(postMethod);

		// Any status other than 200, including other 2xx codes, is raised as an HttpException,
		// which send catches and logs.
		if (status != 200) {
			throw new HttpException("Service return bad status " + status);
		}

		return postMethod.getResponseBodyAsString();
	}

	private <T> T send(String url, String json, TypeToken<T> typeToken) {
		try {
			PostMethod method = new PostMethod(url);
			method.getParams().setContentCharset("utf-8");
			// A blank JSON string means the request goes out with no "json" parameter; every
			// caller in this class passes a non-blank string.
			if (!StringUtils.isBlank(json)) {
				method.setParameter("json", json);
			}
			String response = getResponse(method);
			// Gson reports a malformed body with an unchecked exception, which neither catch block
			// below handles.
			return new Gson().fromJson(response, typeToken.getType());
		} catch (HttpException e) {
			LOGGER.error("Can't get response from AliasesServiceRemote. " + e.getMessage());
		} catch (IOException e) {
			LOGGER.error("IO exception while requesting " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getAliasByAppIdAndLocale(UrlAliases.AppName appName, Long id, Locale locale) {
		StringBuilder json = new StringBuilder();
		// Values are inserted as they are: id 42, app name X and locale en-US give
		// {"id":42,"name":"X", "locale":"en-US"}, and a null id is written as null.
		json.append("{\"id\":")
				.append(id)
				.append(",")
				.append("\"name\":\"")
				.append(appName.toString())
				.append("\", ")
				.append("\"locale\":\"")
				.append(locale.toLanguageTag())
				.append("\"}");
		return send(urlAliasById, json.toString(), new TypeToken<String>(){});
	}

	@Override
	public String getAliasByAppAndID(UrlAliases.AppName appName, Long id) {
		return getAliasByAppIdAndLocale(appName, id, serverLocale);
	}

	@Override
	public Long getIdByAliasAndApp(UrlAliases.AppName appName, String alias) {
		StringBuilder json = new StringBuilder();
		// For example, alias "acme" and app name X produce {"alias":"acme","name":"X"}.
		json.append("{\"alias\":\"")
				.append(alias)
				.append("\",")
				.append("\"name\":\"")
				.append(appName.toString())
				.append("\"}");
		return send(urlIdByAlias, json.toString(), new TypeToken<Long>(){});
	}

	@Override
	public Map<Long, String> getAliasesByIdsAndLocale(Long[] organizationsId, UrlAliases.AppName appName, Locale locale) {
		StringBuilder json = new StringBuilder();
		// The ids are joined with commas inside brackets, so {1,2,3} becomes "id":[1,2,3] and an
		// empty array becomes "id":[].
		json.append("{\"id\":[")
				.append(StringUtils.join(organizationsId, ","))
				.append("],")
				.append("\"name\":\"")
				.append(appName.toString())
				.append("\", ")
				.append("\"locale\":\"")
				.append(locale.toLanguageTag())
				.append("\"}");
		Map<Long, String> map = send(urlOrganizations, json.toString(), new TypeToken<Map<Long, String>>(){});

		// send returns null after a logged failure; returning an empty map here spares callers a
		// null check.
		if (map == null) {
			map = new HashMap<>(0);
		}

		return map;
	}

	@Override
	public Map<Long, String> getAliasesByIds(Long[] organizationsId, UrlAliases.AppName appName) {
		return getAliasesByIdsAndLocale(organizationsId, appName, serverLocale);
	}
}
