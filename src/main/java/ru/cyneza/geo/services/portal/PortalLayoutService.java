/*
 * Contract for building the layout content string of a portal page for a given branch and locale.
 */
package ru.cyneza.geo.services.portal;

import java.util.Locale;

import ru.cyneza.geo.models.RSBranch;

public interface PortalLayoutService {

    String getPortalLayoutContent(String pageSysName, String pageTemplate, RSBranch branch, Locale locale);
}
