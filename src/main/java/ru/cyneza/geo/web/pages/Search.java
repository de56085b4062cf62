/*
 * Asks the map service to complete the request's "text" parameter. The service is queried for all
 * search kinds at once, through the client for the active locale. t() gives translations from the
 * same locale.
 */
package ru.cyneza.geo.web.pages;

import java.util.List;

import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.thrift.TException;

import ru.cyneza.geo.models.SearchModel;
import ru.cyneza.local.ActiveLocale;
import ru.cyneza.mapServiceClient.map.service.MapServiceManager;
import ru.cyneza.mapServiceClient.thrift.modules.CompleteItem;
import ru.cyneza.mapServiceClient.thrift.modules.MapService;
import ru.cyneza.mapServiceClient.thrift.modules.OptionalParameters;
import ru.cyneza.pages.LocalizedPage;

/**
 * What the main page's search box finds, search?text=...: the towns, streets and organizations
 * the map API completes the text with.
 */
public class Search implements LocalizedPage {

    @Inject
    private Request request;

    @Inject
    private MapServiceManager mapServiceManager;

    @Inject
    private ActiveLocale activeLocale;

    @Property
    private CompleteItem item;

    public List<CompleteItem> getItems() throws TException {
        // Each model's index is ORed into one mask, so the request covers every SearchModel kind.
        // The compound |= narrows the result back to short.
        short searchType = 0;
        for (SearchModel model : SearchModel.values()) {
            searchType |= model.getIndex();
        }
        // The client is chosen per active locale, so results come in the visitor's language.
        MapService.Client client = mapServiceManager.getClient(MapService.Client.class, activeLocale.get());
        // A request without "text" passes null as the text. A TException from the service leaves
        // getItems to its caller.
        return client.complete(searchType, request.getParameter("text"), new OptionalParameters());
    }

    @Override
    public String t(String singular) {
        // Delegates to the translation of the locale that is active for this request.
        return activeLocale.getLocaleTranslation().t(singular);
    }
}
