/*
 * Main-page search box whose form posts to a "search" event link; the handler turns the searchText
 * request parameter into a search URL and redirects there. Before render it fetches branch
 * statistics for the current town's branch from a remote Hessian service. That service's base URL
 * comes from the "paths" configuration map. Any failure is logged and leaves branchStatistic null
 * for the template.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.caucho.hessian.client.HessianProxyFactory;
import com.googlecode.lightstack.log.LoggerFactory;

import java.util.Map;

import javax.annotation.Resource;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.internal.services.LinkImpl;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

import ru.cyneza.geo.models.BranchStatistic;
import ru.cyneza.geo.models.organization.BranchesStatisticService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.web.render.PortalRenderHelper;

public class MainPageSearchComponent {
    /**
     * In milliseconds, as HessianProxyFactory.setReadTimeout expects, so remote reads give up
     * after one second.
     */
    private static final long SERVICE_TIMEOUT = 1000;
    private static final Logger LOGGER = LoggerFactory.make();
    @Resource
    private Configuration configuration;
    @Property
    @Resource
    private WebTownService webTownService;
    @Inject
    private Response response;
    @Inject
    private Request request;
    @Inject
    private PortalRenderHelper renderHelper;
    @Property
    private BranchStatistic branchStatistic;
    @Inject
    private ComponentResources resources;

    void setupRender() {
        // Catching Exception keeps a remote failure from breaking the page. Only the message is
        // logged at error level; the stack trace goes to debug.
        try {
            branchStatistic = getStatistic();
        } catch (Exception e) {
            LOGGER.error("Cant get statistic. Cause: {}", e.getMessage());
            LOGGER.debug("Branches statistic exception: ", e);
        }
    }

    public String getActionUrl() {
        // A form event link, so the plain HTML form's submission reaches the "search" handler
        // below.
        return resources.createFormEventLink("search").toString();
    }

    @OnEvent("search")
    public Link onSuccessFromSearch() {
        String search = request.getParameter("searchText");

        if (search == null) {
            // A null result keeps Tapestry on the current page when no searchText was sent.
            return null;
        }
        String link = renderHelper.renderSearchLink(search);
        return new LinkImpl(link, false, false, response, null);
    }


    public BranchStatistic getStatistic() throws Exception {
        BranchesStatisticService statisticService = getRemoteService(BranchesStatisticService.class, "BranchesStatisticService");
        // A new proxy is built on every call. A null branch makes getId() throw, which setupRender
        // catches.
        return statisticService.getStatisticForBranch(webTownService.getBranch().getId());
    }

    private String getPropertyInPath(String propertyName) {
        Map<String, Object> prop = configuration.findMap("paths");
        // A missing key gives null, and the service URL then starts with "null".
        return (String) prop.get(propertyName);
    }

    private <E> E getRemoteService(Class<E> clazz, String name) throws Exception {
        // A base ending in "/ws/" gives ".../ws/BranchesStatisticService", so the base must end
        // with a separator.
        String url = getPropertyInPath("webservices_url") + name;
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setReadTimeout(SERVICE_TIMEOUT);
        return (E) factory.create(clazz, url);
    }
}
