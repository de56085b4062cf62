/*
 * The tiding id from the URL selects the news item. A missing row ends the request with 404, and
 * passivation returns the loaded id so that links keep pointing at the same item.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.utils.HttpException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.news.models.Tiding;

/**
 * A news item with its icons: newsitem/&lt;tiding id&gt;.
 */
public class NewsItem {

    @Resource
    private DaoManager daoManager;

    @Property
    private Tiding tiding;

    void onActivate(Long id) {
        tiding = daoManager.getGenericDao().findById(Tiding.class, id);
        // An id with no row gives 404 before the template renders.
        if (tiding == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    Long onPassivate() {
        // Relies on onActivate having loaded tiding.
        return tiding.getId();
    }
}
