package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;

import javax.annotation.Resource;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

import ru.cyneza.geo.dao.lightstack.PortalDao;
import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.WebTownService;

/**
 * 
 * Компонент для вставки фрагментов шаблонов внутрь страницы
 * 
 * Фрагмент ищется по идентификатору, с учётом страницы и города;
 * если фрагмент не найден, отображается тело тега.
 * 
 * Использование:
 * 
 * в странице, где необходимо вставить шаблон, добавить строчку вида:
 * <ren:PageFragment ident="название фрагмента для данной страницы" branch="город, из которого берется страница" />
 * 
 * Если атрибут branch не указан, тогда в нем указывается текущий город.
 * 
 */
@Deprecated
public class PageFragment {

    @Inject
    private ComponentResources resources;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.LITERAL)
    private String ident;

    @Parameter
    private RSBranch branch;

    @Resource
    private DaoManager daoManager;

    @Resource
    private WebTownService webTownService;

    @Inject
    @Symbol("coretapestry.portal_application_name")
    private String application;

    /**
     * Tries the most specific match first: branch and page, page only, branch only, then ident
     * alone. The first non-null result wins. The page name is prefixed with the application
     * symbol, so "app" and "Index" give "app/Index".
     */
    boolean beginRender(MarkupWriter writer) {
        PortalDao dao = daoManager.getDao(PortalDao.class);
        String pageName = application + "/" + this.resources.getPageName();
        // Without a branch parameter the current branch is used, and it is written back into the
        // parameter field.
        if (branch == null) {
            branch = webTownService.getBranch();
        }

        PortalLayout pageContent;
        pageContent = dao.getPageContentForBranchAndPage(ident, pageName, branch);
        if (pageContent == null) {
            pageContent = dao.getPageContentForPage(ident, pageName);
        }
        if (pageContent == null) {
            pageContent = dao.getPageContentForBranch(ident, branch);
        }
        if (pageContent == null) {
            pageContent = dao.getPageContent(ident);
        }

        // A found fragment with null content renders nothing, yet still suppresses the tag body.
        if (pageContent != null) {
            if (pageContent.getContent() != null) {
                writer.writeRaw(pageContent.getContent());
            } else {
                writer.writeRaw("");
            }

            return false; // tag body not render
        }

        return true; // tag body render
    }

}
