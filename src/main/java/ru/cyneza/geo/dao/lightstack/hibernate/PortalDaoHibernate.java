/*
 * Reads page fragments (PortalLayout rows) and portal menus for a portal. Most lookups find rows
 * by the ident of their layout position and then narrow them by branch, page name and an extend
 * value. A null branch or page column stands for the general fragment, and a set one for a
 * specific fragment. The methods do not depend on each other or call each other, and they share
 * only the entity manager and query helpers from DaoHibernate. Single-row lookups hand their
 * result list to firstOrNull, so several matching rows never cause an error.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.lightstack.PortalDao;
import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.PortalLayoutPosition;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.portal.PortalMenu;

public class PortalDaoHibernate extends DaoHibernate<Long, PortalLayout> implements PortalDao {

    /**
     * Tells the DaoHibernate base which entity class it manages. The method name is spelled as the
     * base class expects it.
     */
    public Class<PortalLayout> getPersitentClass() {
        return PortalLayout.class;
    }

    @Override
    public List<PortalLayout> getPageContent(String ident, String page, RSBranch branch, String language) {
        // A missing branch binds 0 instead of null. The branch test then matches rows whose
        // branch_id is null or 0, and never rows for other branches.
        Long branchId = 0L;
        if (branch != null)
            branchId = branch.getId();
        return getEntityManager().createNativeQuery(
                "select pl.id, pl.content, pl.branch_id, pl.position_id, " +
                        " pl.page, pl.extend, pl.inherited, pl.language " +
                        " from PortalLayout pl " +
                        " join portallayoutposition p on p.id = pl.position_id " +
                        " where  p.ident = :ident and " +
                        " (pl.branch_id is null or pl.branch_id = :branchId) and " +
                        " (pl.page is null or lower(pl.page) = :page) and " +
                        " (pl.language is null or pl.language = :language) " +
                        " order by pl.page, pl.branch_id, pl.language ", PortalLayout.class)
                .setParameter("ident", getOrEmpty(ident))
                .setParameter("branchId", branchId)
                .setParameter("page", getOrEmpty(page).toLowerCase())
                .setParameter("language", getOrEmpty(language))
                .getResultList();
    }

    private String getOrEmpty(String value) {
        if (value == null)
            return "";
        return value;
    }

    @Override
    public PortalLayout getPageContent(String ident) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l " +
                        " where l.position.ident = :position and l.branch is null and l.page is null")
                .setParameter("position", ident).getResultList());
    }


    @Override
    public PortalLayout getPageContentForBranch(String ident, RSBranch branch) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l " +
                        " where l.position.ident = :position and l.branch = :branch and l.page is null")
                .setParameter("position", ident).setParameter("branch", branch).getResultList());
    }

    @Override
    public PortalLayout getPageContentForBranchAndPage(String ident, String page, RSBranch branch) {

        return firstOrNull(createReadQuery(
                "from PortalLayout l where l.page=:page  and l.position.ident = :position and l.branch = :branch")
                .setParameter("page", page.toLowerCase()).setParameter("position", ident)
                .setParameter("branch", branch).getResultList());
    }

    @Override
    public PortalLayout getPageContentForPage(String ident, String page) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l where l.page=:page  and l.position.ident = :position and l.branch is null")
                .setParameter("page", page.toLowerCase()).setParameter("position", ident).getResultList());
    }


    @Override
    public PortalLayout getPageContentAndExtend(String ident, String extend) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l " +
                        " where l.position.ident = :position and l.branch is null and l.page is null and " +
                        " l.extend=:extend")
                .setParameter("position", ident).setParameter("extend", extend).getResultList());
    }

    @Override
    public PortalLayout getPageContentForBranchAndExtend(String ident, RSBranch branch, String extend) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l " +
                        " where l.position.ident = :position and l.branch = :branch and l.page is null and " +
                        " l.extend=:extend")
                .setParameter("position", ident).setParameter("branch", branch).setParameter("extend", extend)
                .getResultList());
    }

    @Override
    public PortalLayout getPageContentForBranchAndPageAndExtend(String ident, String page, RSBranch branch, String extend) {

        return firstOrNull(createReadQuery(
                "from PortalLayout l where lower(l.page)=:page  and l.position.ident = :position and l.branch = :branch and " +
                        " l.extend=:extend")
                .setParameter("page", page.toLowerCase()).setParameter("position", ident)
                .setParameter("branch", branch).setParameter("extend", extend)
                .getResultList());
    }

    @Override
    public PortalLayout getPageContentForPageAndExtend(String ident, String page, String extend) {
        return firstOrNull(createReadQuery(
                "from PortalLayout l where lower(l.page)=:page  and l.position.ident = :position and l.branch is null and l.extend=:extend")
                .setParameter("page", page.toLowerCase()).setParameter("position", ident).setParameter("extend", extend)
                .getResultList());
    }

    @Override
    public List<PortalLayout> getFragments() {
        return createReadQuery("from PortalLayout order by page, branch, position.ident").getResultList();
    }

    @Override
    public List<PortalLayout> getFragmentsForBranch(RSBranch branch) {
        return createReadQuery("from PortalLayout l where l.branch = :branch order by page, branch, position.name").setParameter("branch", branch).getResultList();
    }

    @Override
    public List<PortalMenu> getPortalMenuListForBranch(RSBranch branch){
       return getEntityManager().createQuery("select pm from PortalMenu pm, RSBranch b where" +
               " (pm.branch = b or pm.branch is null) and b = :branch order by pm.positionOrder desc")
               .setParameter("branch",branch).getResultList();
    }

    @Override
    public List<PortalLayout> getFragmentsForPosition(PortalLayoutPosition portalLayoutPosition) {
        return createReadQuery("from PortalLayout l where l.position = :position order by page, branch, position.ident").setParameter("position", portalLayoutPosition).getResultList();
    }

    @Override
    public List<PortalLayout> getFragmentsForBranchAndPosition(RSBranch branch, PortalLayoutPosition portalLayoutPosition) {
        return createReadQuery("from PortalLayout l where l.branch = :branch and l.position = :position order by page, branch").setParameter("branch", branch).setParameter("position", portalLayoutPosition).getResultList();
    }


}
