package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.lightstack.log.LoggerFactory;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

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

/**
 * Autocomplete search field for the map. Requests to the component's event link carry "query" and
 * optionally "searchModel". The handler asks the map service client for the active locale and
 * streams back JSON with the query and a list of suggestions. The search type sent is a bit mask
 * formed by OR-ing model indexes, either for one key or for all keys. The other getters shape
 * parameters for the template.
 */
@IncludeJavaScriptLibrary("classpath:js/zapa/mapAutocomplete.js")
public class MapSearch {

    private static final Logger LOGGER = LoggerFactory.make();

    @Property
    @Parameter(required = true, allowNull = false)
    private String id;

    @Property
    @Parameter("2")
    private int minChars;

    @Property
    @Parameter("0")
    private int width;

    @Property
    @Parameter(required = true, allowNull = false)
    private String onSelect;

    /**
     * With the literal prefix, the default is the four-letter string "null", not a Java null.
     */
    @Property
    @Parameter(defaultPrefix = "literal", value = "null")
    private String parameterName;

    @Parameter
    private List<String> searchHints;

    /**
     * Insertion order matters, because getSearchModels numbers the keys in that order.
     */
    @Parameter(required = true, allowNull = false)
    private LinkedHashMap<String, SearchModel[]> searchModels;
    
    @Property
    @Parameter(value = "true",allowNull = false)
    private boolean showButton;
    
    @Parameter
    private String value;
    
    @Property
    @Parameter("false")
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

    /**
     * The input's right offset is 85px when the button is shown and 0 otherwise.
     */
    public String getRightInputPosition() {
        if (showButton) {
            return "85px";
        } else {
            return "0";
         }
    }
          
    /**
     * A width of 0 adds no style, and 300 gives "width:300px".
     */
    public String getStyleAutocompleter() {
        if (width == 0) {
            return "";
        }
        return "width:" + width + "px";
    }

    /**
     * Both values come from the raw request rather than from bindings; a missing query is passed
     * on as null.
     */
    public StreamResponse onRequestForAutocomplete() {
        String query = request.getParameter("query");
        String searchModel = request.getParameter("searchModel");
        return new JSONStreamResponse(getResponseForQuery(query, searchModel));
    }

    public String getLinkToAutocompleteRequest() {
        return resources.createEventLink("requestForAutocomplete").toURI();
    }

    private JSONObject getResponseForQuery(String query, String searchModel) {
        JSONObject json = new JSONObject();
        json.put("query", query);
        json.put("suggestions", getSuggestinos(query, searchModel));
        return json;
    }

    /**
     * A searchModel selects one key of searchModels. An unknown key makes searchModels.get return
     * null, and the loop then throws NullPointerException. Returns null when the Thrift call
     * fails.
     */
    private JSONArray getSuggestinos(String query, String searchModel) {
        JSONArray result = new JSONArray();
        short searchType;
        if (searchModel != null) {
            searchType = getSearchTypeByModel(searchModel);
        } else {
            searchType = getSearchType();
        }
        try {
            // The client is taken per active locale, so completions follow the visitor's locale.
            MapService.Client client = mapServiceManager.getClient(MapService.Client.class, activeLocale.get());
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
            LOGGER.error("Error while get method 'completeOrganization'");
        }
        return null;
    }

    /**
     * Takes the union of the models under every key. The set drops duplicates before the OR, which
     * leaves the mask unchanged; for example, models with indexes 1, 2 and 4 give 7.
     */
    private short getSearchType() {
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
     * Builds the same mask as getSearchType, but only from the models under one key.
     */
    private short getSearchTypeByModel(String key) {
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
     * Keys "org" and "address" give [{key:"org",index:0},{key:"address",index:1}].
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
     * Returns JSON array text for direct embedding in the page; a null or empty list gives "[]".
     */
    public String getSearchHints() {
        if (searchHints == null || searchHints.size() == 0) {  
           return "[]";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String hint : searchHints) {
                jsonArray.put(hint);
            }
            return jsonArray.toString();            
        }
    }
   
    public String getValue() {
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }
    @Cached
    private RSBranch getCurrentRSBranch() {
        return webTownService.getBranch();
    }
    public String getPreposition() {
        // Prepends " в " to the branch's own preposition text; a null branch throws.
        return " в " + getCurrentRSBranch().getPreposition();
    }
   
}
