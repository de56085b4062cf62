/*
 * Builds a page's layout content by fetching PortalLayout rows for the page, branch and language
 * from PortalDao and concatenating them in the returned order.
 */
package ru.cyneza.geo.services.portal.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.List;
import java.util.Locale;

import ru.cyneza.geo.dao.lightstack.PortalDao;
import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.portal.PortalLayoutService;

public class PortalLayoutServiceImpl implements PortalLayoutService {

    private final DaoManager daoManager;

    public PortalLayoutServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public String getPortalLayoutContent(String ident, String pageName, RSBranch branch, Locale locale) {
        List<PortalLayout> portalLayouts = daoManager.<PortalDao>getDao(PortalDao.class)
                .getPageContent(ident, pageName, branch, getLanguage(locale));
        return merge(portalLayouts);
    }

    private String getLanguage(Locale locale) {
        // A null locale becomes an empty language string instead of failing.
        if (locale == null) {
            return "";
        }
        return locale.toLanguageTag();
    }

    private String merge(List<PortalLayout> portalLayouts) {
        StringBuilder result = new StringBuilder();
        // Content is appended up to and including the first layout that is not inherited, and that
        // layout ends the merge. For example, rows A (inherited), B (not inherited) and C give
        // A+B. A row with null content adds nothing but still counts for the stop rule.
        for (PortalLayout layout : portalLayouts) {
            if (layout.getContent() != null) {
                result.append(layout.getContent());
            }
            if (!layout.isInherited()) {
                return result.toString();
            }

        }

        return result.toString();
    }
}
