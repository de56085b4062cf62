/*
 * Backs an autocomplete search field. Getters called at render time supply the event link, the
 * list of search-model keys, the hints, the styles and a localized preposition. The page script
 * then calls back through the "requestForAutocomplete" event. That handler reads the "query" and
 * optional "searchModel" request parameters and folds the matching SearchModel indices into one
 * search-type mask. It asks the map service client for the active locale for completions and
 * streams them back as JSON together with the query. The searchModels parameter must be bound
 * before any handler runs, because both mask builders read it.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.lightstack.log.LoggerFactory;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Cached;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Request;
import org.apache.thrift.TException;
import org.slf4j.Logger;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.SearchModel;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.web.coretapesry.JSONStreamResponse;
import ru.cyneza.local.ActiveLocale;
import ru.cyneza.mapServiceClient.map.service.MapServiceManager;
import ru.cyneza.mapServiceClient.thrift.modules.CompleteItem;
import ru.cyneza.mapServiceClient.thrift.modules.MapService;
import ru.cyneza.mapServiceClient.thrift.modules.OptionalParameters;
import ru.cyneza.pages.LocalizedPage;

@IncludeJavaScriptLibrary("classpath:js/zapa/mapAutocomplete.js")
public class MapSearchLocalization implements LocalizedPage {

    private static final Logger LOGGER = LoggerFactory.make();

    /**
     * Аттрибут id
     */
    @Parameter(required = true, allowNull = false)
    @Property
    private String id;

    /**
     * Аттрибут minChars
     */
    @Parameter(value = "2")
    @Property
    private int minChars;

    /**
     * Аттрибут width
     */
    @Parameter(value = "0")
    @Property
    private int width;

    /**
     * Аттрибут onSelect
     */
    @Parameter(required = true, allowNull = false)
    @Property
    private String onSelect;

    /**
     * Аттрибут parameterName
     */
    @Parameter(value = "null", defaultPrefix = BindingConstants.LITERAL)
    @Property
    private String parameterName;

    /**
     * Аттрибут searchHints
     */
    @Parameter
    private List<String> searchHints;

    /**
     * Аттрибут searchModels
     */
    @Parameter(required = true, allowNull = false)
    private LinkedHashMap<String, SearchModel[]> searchModels;

    /**
     * Отобразить кнопку
     */
    @Parameter(value = "true", allowNull = false)
    @Property
    private boolean showButton;

    @Parameter
    private String value;

    /**
     * Отображать предлог
     */
    @Parameter("false")
    @Property
    private boolean showPreposition;

    @Inject
    private ComponentResources resources;

    @Inject
    private Request request;

    @Inject
    private MapServiceManager mapServiceManager;

    @Inject
    private WebTownService webTownService;

    @Inject
    private ActiveLocale activeLocale;

    public String getRightInputPosition() {
        return showButton ? "85px" : "0";
    }

    public String getStyleAutocompleter() {
        // The default width of 0 yields an empty style, so no width is forced; a width of 300
        // gives "width:300px".
        return width == 0 ? "" : "width:"+width+"px";
    }

    /**
     * Tapestry routes the "requestForAutocomplete" event to this method by its name, so it is
     * reached through the URL from getLinkToAutocompleteRequest. Without a "searchModel"
     * parameter, the models under every key are combined.
     */
    public StreamResponse onRequestForAutocomplete() {
        String query = request.getParameter("query");
        String searchModel = request.getParameter("searchModel");
        return new JSONStreamResponse(
                getResponseForQuery(query, searchModel));
    }

    /**
     * Получить URL для запросов автодополнения
     *
     * @return строка
     */
    public String getLinkToAutocompleteRequest() {
        // The event name here must match the suffix of onRequestForAutocomplete, or requests from
        // the page reach no handler.
        return resources.createEventLink("requestForAutocomplete").toURI();
    }

    private JSONObject getResponseForQuery(String query, String searchModel) {

        JSONObject json = new JSONObject();

        json.put("query", query);
        // This value is null when the map service call failed.
        json.put("suggestions", getSuggestinos(query, searchModel));
        return json;
    }

    private JSONArray getSuggestinos(String query, String searchModel) {

        JSONArray result = new JSONArray();

        short searchType;
        // A searchModel key narrows the search to that key's models; otherwise the union across
        // all keys is used.
        if (searchModel != null) {
            searchType = getSearchTypeByModel(searchModel);
        } else {
            searchType = getSearchType();
        }

        try {
            // A client is obtained for the current locale on every request.
            MapService.Client client = mapServiceManager.getClient(MapService.Client.class, activeLocale.get());

            // The mask, the raw query and an empty OptionalParameters go to the service; each
            // returned item becomes an object with completeText, itemId and itemType, in service
            // order.
            List<CompleteItem> completeOrganization = client.complete(searchType, query, new OptionalParameters());
            for (CompleteItem item : completeOrganization) {
                JSONObject object = new JSONObject();
                object.put("completeText", item.getCompleteText());
                object.put("itemId", item.getItemId());
                object.put("itemType", item.getItemType());
                result.put(object);
            }
            return result;
        } catch (TException e) {
            // On a Thrift failure only a message is logged, and the method falls through to return
            // null in place of an array.
            LOGGER.error("Error while get method 'completeOrganization'");
        }

        return null;
    }

    /**
     * Gathers every SearchModel under every key into a set and ORs their indices into one mask;
     * models with indices 1 and 4 give 5, and a model listed under two keys contributes once.
     */
    private short getSearchType() {

        // Получаем все модули поиска
        Set<SearchModel> models = new HashSet<SearchModel>();

        for (String key : searchModels.keySet()) {
            for (SearchModel searchModel : searchModels.get(key)) {
                models.add(searchModel);
            }
        }

        short result = 0;

        for (SearchModel model : models) {
            result |= model.getIndex();
        }
        return result;

    }

    /**
     * The key must be present in searchModels; for an absent key, get returns null and the
     * for-each loop throws NullPointerException.
     */
    private short getSearchTypeByModel(String key) {

        // Получаем модули поиска для указанного ключа
        Set<SearchModel> models = new HashSet<SearchModel>();

        for (SearchModel searchModel : searchModels.get(key)) {
            models.add(searchModel);
        }

        short result = 0;

        for (SearchModel model : models) {
            result |= model.getIndex();
        }
        return result;
    }

    /**
     * Pairs each key with its position in the map's insertion order (LinkedHashMap), so keys "a"
     * and "b" yield index 0 and index 1.
     */
    public JSONArray getSearchModels() {
        JSONArray result = new JSONArray();
        int i = 0;
        for (String key : searchModels.keySet()) {
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("index", i);
            result.put(json);
            i++;
        }
        return result;
    }

    /**
     * Возвращает подсказки для поиска в виде JSON-массива.
     * @return jsonString
     */
    public String getSearchHints() {
        // A null or empty list gives the literal "[]"; otherwise each hint is added as a JSON
        // string, in list order.
        if (searchHints == null || searchHints.size() == 0) {
            return "[]";
        }

        JSONArray jsonArray = new JSONArray();
        for (String hint : searchHints) {
            jsonArray.put(hint);
        }

        return jsonArray.toString();
    }

    public String getValue() {

        // An unbound or null value renders as an empty string, not "null".
        if (value != null) {
            return value;
        }
        return "";
    }

    @Cached
    private RSBranch getCurrentRSBranch() {
        return webTownService.getBranch();
    }

    @Override
    public String t(String singular) {
        return activeLocale.getLocaleTranslation().t(singular);
    }

    public String getLocaleName() {
        return activeLocale.getLocaleName();
    }

    public String getPreposition() {
        // Joins the translated separator with the current branch's own preposition text.
        return t(" в ") + getCurrentRSBranch().getPreposition();
    }
}
