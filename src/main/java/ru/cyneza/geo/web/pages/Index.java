/*
 * Refuses any activation context with a 404. It also builds the ordered map of search choices that
 * the page's search box uses.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.tapestry5commons.utils.HttpException;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.EventContext;

import ru.cyneza.geo.models.SearchModel;

/**
 * Start page of the portal. Tapestry hands it every path that names no page, as its activation
 * context; those are answered with 404.
 */
public class Index {

    void onActivate(EventContext context) {
        // A request for "/foo" arrives with the context ["foo"], whose count is 1, so it gets 404.
        if (context.getCount() > 0) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /** What the search box completes: everything, or one kind at a time. */
    public LinkedHashMap<String, SearchModel[]> getSearchModels() {
        // A LinkedHashMap keeps insertion order, so the choices come out as all, towns, streets,
        // organizations.
        LinkedHashMap<String, SearchModel[]> models = new LinkedHashMap<String, SearchModel[]>();
        // "all" holds every SearchModel constant.
        models.put("all", SearchModel.values());
        models.put("towns", new SearchModel[] {SearchModel.TOWN});
        models.put("streets", new SearchModel[] {SearchModel.STREET});
        models.put("organizations", new SearchModel[] {SearchModel.ORGANIZATION});
        return models;
    }
}
