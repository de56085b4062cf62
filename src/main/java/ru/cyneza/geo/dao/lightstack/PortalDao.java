/*
 * Declares queries over portal layout records. Some return lists of fragments filtered by
 * position, by branch or by both. Others return a single page's content, chosen by section
 * combined with page, branch or an extend value, or looked up by content ID. One more returns the
 * portal menus for a branch.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.PortalLayoutPosition;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.portal.PortalMenu;

public interface PortalDao extends Dao<Long, PortalLayout> {

    List<PortalLayout> getFragments();

    List<PortalLayout> getFragmentsForPosition(PortalLayoutPosition position);

    List<PortalLayout> getFragmentsForBranch(RSBranch branch);

    List<PortalLayout> getFragmentsForBranchAndPosition(RSBranch branch, PortalLayoutPosition position);

    /**
     * These single-result lookups narrow by section together with page, branch or both.
     */
    PortalLayout getPageContentForBranchAndPage(String section, String page, RSBranch branch);

    PortalLayout getPageContentForPage(String section, String page);

    PortalLayout getPageContentForBranch(String section, RSBranch branch);

    PortalLayout getPageContent(String contentID);

    List<PortalLayout> getPageContent(String section, String page, RSBranch b, String l);

    List<PortalMenu> getPortalMenuListForBranch(RSBranch branch);
    
    /*-----------------Pages -----------*/
    
    PortalLayout getPageContentAndExtend(String portalSection, String portalPage);

	PortalLayout getPageContentForBranchAndExtend(String portalSection, RSBranch branch, String extend);

	PortalLayout getPageContentForBranchAndPageAndExtend(String portalSection, String portalPage, RSBranch branch, String extend);

    PortalLayout getPageContentForPageAndExtend(String portalSection, String portalPage, String extend);
}
