/*
 * Activation loads the news item by the id in the URL and answers 404 through HttpException when
 * no row has that id. Passivation returns the loaded id, so the links and forms of this page keep
 * the same context.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.utils.HttpException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.models.widgets.news.NewsInformation;

/**
 * A news item of an organization's news feed with its comment tree: comments/&lt;id&gt;.
 */
public class Comments {

    @Resource
    private DaoManager daoManager;

    @Property
    private NewsInformation news;

    void onActivate(Long id) {
        news = daoManager.getGenericDao().findById(NewsInformation.class, id);
        // An unknown id stops the request with a 404 rather than rendering an empty page.
        if (news == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    Long onPassivate() {
        // Relies on onActivate having set news.
        return news.getId();
    }
}
