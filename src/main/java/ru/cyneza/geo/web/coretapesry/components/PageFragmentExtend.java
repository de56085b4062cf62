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
import ru.cyneza.geo.services.WebTownService;

/**
 * 
 * Компонент для вставки фрагментов шаблонов внутрь страницы
 * 
 * Фрагмент ищется по идентификатору и расширению, с учётом страницы и текущего города;
 * если фрагмент не найден, отображается тело тега.
 * 
 * Использование:
 * 
 * в странице, где необходимо вставить шаблон, добавить строчку вида:
 * <ren:PageFragmentExtend ident="название фрагмента для данной страницы" extend="расширение" />
 * 
 */
@Deprecated
public class PageFragmentExtend {

    @Inject
    private ComponentResources resources;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.LITERAL)
    private String ident;

    /**
     * Without a literal default prefix, extend is bound as a property expression unless a prefix
     * is given.
     */
    @Parameter(required = true, allowNull = false)
    private String extend;

    @Resource
    private DaoManager daoManager;

    @Resource
    private WebTownService webTownService;

    @Inject
    @Symbol("coretapestry.portal_application_name")
    private String application;

    /**
     * Same lookup order as PageFragment, each step narrowed by extend. The branch is always the
     * current one, fetched anew for the first and third lookups.
     */
    boolean beginRender(MarkupWriter writer) {
        PortalDao dao = daoManager.getDao(PortalDao.class);
        String pageName = application + "/" + this.resources.getPageName();

        PortalLayout pageContent;
        pageContent = dao.getPageContentForBranchAndPageAndExtend(ident, pageName, webTownService.getBranch(), extend);
        if (pageContent == null) {
            pageContent = dao.getPageContentForPageAndExtend(ident, pageName, extend);
        }
        if (pageContent == null) {
            pageContent = dao.getPageContentForBranchAndExtend(ident, webTownService.getBranch(), extend);
        }
        if (pageContent == null) {
            pageContent = dao.getPageContentAndExtend(ident, extend);
        }

        // A found fragment with null content still suppresses the tag body.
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
