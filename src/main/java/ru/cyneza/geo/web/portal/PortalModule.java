/*
 * Configures the portal's Tapestry IoC services together with the two modules named in @SubModule.
 * It binds service interfaces to implementations, builds further services in static build methods
 * (mostly around DaoManager), and sets default symbols. It adds a request filter that hands "/dwr"
 * servlet paths back to the servlet container, and a pass-through component filter when statistics
 * are on. It registers error handlers that set the response status and render the "ct/error404" or
 * "ct/error" page, or send a redirect. Both handlers log failures together with a request dump
 * built by dumpRequest.
 */
package ru.cyneza.geo.web.portal;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;
import com.googlecode.tapestry5commons.errors.ErrorHandler;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.io.IOException;

import javax.sql.DataSource;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.SymbolConstants;
import org.apache.tapestry5.internal.services.PageResponseRenderer;
import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.Resource;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.annotations.SubModule;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.ioc.services.SymbolSource;
import org.apache.tapestry5.ioc.services.ThreadLocale;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.ClientInfrastructure;
import org.apache.tapestry5.services.ComponentEventRequestParameters;
import org.apache.tapestry5.services.ComponentRequestFilter;
import org.apache.tapestry5.services.ComponentRequestHandler;
import org.apache.tapestry5.services.PageRenderRequestParameters;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.services.URLEncoder;
import org.slf4j.Logger;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import ru.cyneza.geo.services.AppNameService;
import ru.cyneza.geo.services.ConfigurationKeyValueService;
import ru.cyneza.geo.services.ContextService;
import ru.cyneza.geo.services.EventLogService;
import ru.cyneza.geo.services.FileCache;
import ru.cyneza.geo.services.MailRenderService;
import ru.cyneza.geo.services.PageCacheService;
import ru.cyneza.geo.services.PageDistributor;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.VoteCalculationService;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.filestorage.impl.FileStorageServiceImpl;
import ru.cyneza.geo.services.header.HeaderSelectorService;
import ru.cyneza.geo.services.header.HeaderUrlGetterNew;
import ru.cyneza.geo.services.header.HeaderUrlGetterOld;
import ru.cyneza.geo.services.impl.AppNameServiceImpl;
import ru.cyneza.geo.services.impl.ClientInfrastructureImpl;
import ru.cyneza.geo.services.impl.ConfigurationKeyValueServiceImpl;
import ru.cyneza.geo.services.impl.ContextServiceImpl;
import ru.cyneza.geo.services.impl.EventLogServiceImpl;
import ru.cyneza.geo.services.impl.FileCacheImpl;
import ru.cyneza.geo.services.impl.PageCacheServiceImpl;
import ru.cyneza.geo.services.impl.PageDistributorImpl;
import ru.cyneza.geo.services.impl.UTF8URLEncoderImpl;
import ru.cyneza.geo.services.impl.VoteCalculationServiceImpl;
import ru.cyneza.geo.services.portal.FooterContentCacheService;
import ru.cyneza.geo.services.portal.PortalLayoutService;
import ru.cyneza.geo.services.portal.PortalMenuCacheService;
import ru.cyneza.geo.services.portal.impl.PortalLayoutServiceImpl;
import ru.cyneza.geo.utils.IPLoaderFromIpGeoBase;
import ru.cyneza.geo.web.coretapesry.CoreTapestryModule;
import ru.cyneza.geo.web.coretapesry.WeatherForecastHelper;
import ru.cyneza.geo.web.coretapesry.WeatherForecastHelperImpl;
import ru.cyneza.geo.web.exceptions.HttpRedirectException;
import ru.cyneza.geo.web.portal.url.SubdomainUrlRewriter;
import ru.cyneza.geo.web.security.AuthorizationFilter;

// Services of the portal's pages.
import ru.cyneza.geo.services.AliasesService;
import ru.cyneza.geo.services.OrganizationsStatisticService;
import ru.cyneza.geo.services.PanoramsService;
import ru.cyneza.geo.services.RSBranchLocationService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.cache.NginxCacheService;
import ru.cyneza.geo.services.cache.TownCache;
import ru.cyneza.geo.services.cache.impl.NginxCacheServiceImpl;
import ru.cyneza.geo.services.cache.impl.TownCacheImpl;
import ru.cyneza.geo.services.impl.AliasesServiceImpl;
import ru.cyneza.geo.services.impl.AliasesServiceRemote;
import ru.cyneza.geo.services.impl.OrganizationsStatisticServiceImpl;
import ru.cyneza.geo.services.impl.RSBranchLocationServiseImpl;
import ru.cyneza.geo.services.parser.RSBranchCacheByTownId;
import ru.cyneza.geo.services.parser.impl.RSBranchCacheByTownIdImpl;
import ru.cyneza.geo.services.portal.AdvertismentPositionStateService;
import ru.cyneza.geo.services.portal.NewsInformationLimitService;
import ru.cyneza.geo.services.portal.TitlesService;
import ru.cyneza.geo.services.portal.impl.AdvertismentPositionStateServiceImpl;
import ru.cyneza.geo.services.portal.impl.NewsInformationLimitServiceImpl;
import ru.cyneza.geo.services.session.LocalSessionDispatcher;
import ru.cyneza.geo.services.statistic.AggregatedStatsService;
import ru.cyneza.geo.services.statistic.OrganizationStatisticService;
import ru.cyneza.geo.services.statistic.StatFactorsService;
import ru.cyneza.geo.services.statistic.impl.AggregatedStatsServiceImpl;
import ru.cyneza.geo.services.statistic.impl.OrganizationStatisticServiceImpl;
import ru.cyneza.geo.services.statistic.impl.StatFactorsServiceImpl;
import ru.cyneza.local.LanguageUrlCache;
import org.apache.tapestry5.ioc.ObjectLocator;

/**
 * Loading this module also loads CoreTapestryModule and PortalAuthorizationModule, so services and
 * symbols they define, such as the "core-tapestry-app-name" symbol read below, can be injected
 * here by type or id.
 */
@SubModule({CoreTapestryModule.class, PortalAuthorizationModule.class})
public class PortalModule {

    // Caps how many getCause() steps the catch-all handler takes; with i starting at 0 and the
    // test "i <= 100", a chain is followed for at most 101 steps, so a cause chain that loops back
    // on itself cannot spin forever.
    private static final int MAX_DEEP_OF_THROWABLE_STACK = 100;

    // Shared by both error handlers, which are anonymous classes created in a static method and so
    // reach only static members.
    private static final Logger LOGGER = LoggerFactory.make();

    public final static String PORTAL_APPLICATION_NAME = "coretapestry.portal_application_name";
    // The literal keys passed to contributeApplicationDefaults must stay equal to these constants,
    // because @Symbol(COLLECT_STATISTIC) and @Symbol(PORTAL_APPLICATION) read the values back
    // through them.
    public final static String COLLECT_STATISTIC = "coretapestry.collect_statistic";
    public final static String PORTAL_APPLICATION = "coretapestry.portal_application";

    // Filled in by Tapestry when it creates the module instance, which happens because the module
    // has non-static methods such as buildPageCacheService.
    @Inject
    private AssetSource assetSource;

    @Inject
    private Configuration configuration;

    // Each bind call whose only argument is a class uses that class as both interface and
    // implementation. Services without an explicit scope get Tapestry's default singleton scope.
    public static void bind(ServiceBinder binder) {           
        binder.bind(ContextService.class, ContextServiceImpl.class);
        binder.bind(AuthorizationFilter.class);
        binder.bind(WebTownSwitchFilter.class);
        // With the "perthread" scope each request thread gets its own WeatherForecastHelperImpl,
        // so state it keeps during one request is not seen by requests on other threads.
        binder.bind(WeatherForecastHelper.class, WeatherForecastHelperImpl.class)
            .scope("perthread");
		binder.bind(VoteCalculationService.class, VoteCalculationServiceImpl.class);
		binder.bind(PageDistributor.class, PageDistributorImpl.class);
        binder.bind(FooterContentCacheService.class);
        binder.bind(EventLogService.class, EventLogServiceImpl.class);
        binder.bind(PortalMenuCacheService.class);
        binder.bind(SubdomainUrlRewriter.class);
        binder.bind(MailRenderService.class);
        binder.bind(PortalLayoutService.class,  PortalLayoutServiceImpl.class);
        binder.bind(AppNameService.class, AppNameServiceImpl.class);
        binder.bind(HeaderUrlGetterNew.class);
        binder.bind(HeaderUrlGetterOld.class);
        binder.bind(HeaderSelectorService.class);
        binder.bind(ConfigurationKeyValueService.class, ConfigurationKeyValueServiceImpl.class);
        binder.bind(FileCache.class, FileCacheImpl.class);
        binder.bind(FileStorageService.class, FileStorageServiceImpl.class).scope("singleton");
    }  

    // These are application defaults, so a value set for the same symbol with higher priority (for
    // example a system property) replaces them. Here statistics collection and the portal error
    // handlers are switched on.
    public static void contributeApplicationDefaults(
            MappedConfiguration<String, String> configuration) {

        // Tapestry accepts only the locales in this comma-separated list when it chooses the
        // request locale.
        configuration
            .add("tapestry.supported-locales", "ru-RU, en-UK, sr-ME, sr-RS");

        configuration
            .add("coretapestry.collect_statistic", "true");

        configuration
            .add("coretapestry.portal_application", "true");
    }

    // The configuration value stored under "path" is itself an asset path; its toString() is
    // handed to AssetSource. For example, a key whose value is "context:img/logo.png" yields that
    // context resource.
    private Resource getResource(String path) {
        return assetSource.resourceForPath(configuration.get(String.class, path).toString());
    }

    // Non-static, so it runs on the module instance; the production-mode flag is passed on so that
    // PageCacheServiceImpl can act differently in development.
    public PageCacheService buildPageCacheService(PortalConstants portalConstants, PageDistributor pageDistributor,
                                                  FileCache fileCache,
                                                  @Symbol(SymbolConstants.PRODUCTION_MODE) boolean productionMode) {
        return new PageCacheServiceImpl(productionMode, portalConstants, pageDistributor, fileCache);
    }

    // A RequestFilter that returns false tells Tapestry's filter that the request was not handled,
    // so the servlet container passes it on down the filter chain instead of Tapestry rendering
    // it.
    public void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration, final WebTownSwitchFilter webTownSwitchFilter, final RequestGlobals requestGlobals) {
        configuration.add("IgnoreButInit",new RequestFilter() {
            @Override
            public boolean service(Request request, Response response, RequestHandler handler) throws IOException {
                // The servlet path comes from the raw HttpServletRequest. For example,
                // "/dwr/call/plaincall/x.dwr" returns false here, while "/news" continues to the
                // next handler in the chain.
                if (requestGlobals.getHTTPServletRequest().getServletPath().startsWith("/dwr")) {
                    return false;
                }
                return handler.service(request, response);
            }
        });
    }

    // Both methods of the anonymous filter pass the request straight on to the next handler
    // unchanged. The ordering constraint "before: *" places it ahead of the other component
    // request filters.
    public static void contributeComponentRequestHandler(OrderedConfiguration<ComponentRequestFilter> configuration,
                                        final RequestGlobals requestGlobals, final DaoManager daoManager,
                                        @Symbol(COLLECT_STATISTIC) boolean collectStatistic) {

        ComponentRequestFilter statisticFilter = new ComponentRequestFilter() {

            public void handleComponentEvent(ComponentEventRequestParameters parameters,
                                             ComponentRequestHandler handler) throws IOException {
                handler.handleComponentEvent(parameters);
            }

            @Override
            public void handlePageRender(PageRenderRequestParameters parameters, ComponentRequestHandler handler) throws IOException {
                handler.handlePageRender(parameters);
            }
        };

        // With the default "true" from contributeApplicationDefaults the filter is always added
        // unless the symbol is overridden to false.
        if (collectStatistic) {
            configuration.add("LogFilter", statisticFilter, "before: *");
        }
    }

    // Nothing is registered unless the PORTAL_APPLICATION symbol is true. The catch-all Throwable
    // handler is added only in production mode and is ordered "after:*", behind the HttpException
    // handler.
    public static void contributeErrorHandlerSource(OrderedConfiguration<ErrorHandler<?>> configuration,
                                                final PageResponseRenderer renderer, final RequestPageCache pageCache, final Response response, 
                                                final Request request, @Symbol(SymbolConstants.PRODUCTION_MODE) boolean isProduction,
                                                @Symbol(PORTAL_APPLICATION) boolean portalApplication,
                                                @Symbol("core-tapestry-app-name") final String applicationName) {

        // For an HttpException thrown directly, the exception's status goes onto the response. A
        // 404 renders "ct/error404" without logging; any other code, e.g. 403 or 500, renders
        // "ct/error" and logs the exception with the request dump.
        ErrorHandler<?> httpErrorHandler = new ErrorHandler<HttpException>() {
            @Override
            public Class<HttpException> getExceptionClass() {
                return HttpException.class;
            }

            @Override
            public int getResponseStatusForXHR(HttpException exception) {
                return exception.getStatusCode();
            }

            @Override
            public void handle(HttpException exception) throws Exception {
                response.setStatus(exception.getStatusCode());
                Page page;
                if (exception.getStatusCode() == 404) {
                    page = pageCache.get("ct/error404");
                } else {
                    page = pageCache.get("ct/error");
                    LOGGER.error("Application[" + applicationName + "]: Internal server error \n"
                            + "Request: " + PortalModule.dumpRequest(request), exception);
                }
                renderer.renderPageResponse(page);
            }
        };

        // The catch-all handler looks through wrapping exceptions for an HttpException or
        // HttpRedirectException. It treats anything else as an internal error.
        ErrorHandler<?> errorHandler = new ErrorHandler<Throwable>() {
            @Override
            public Class<Throwable> getExceptionClass() {
                return Throwable.class;
            }

            @Override
            public int getResponseStatusForXHR(Throwable exception) {
                // For XHR requests the catch-all handler always reports 500, even when the cause
                // chain contains an HttpException with another code.
                return 500;
            }

            @Override
            public void handle(Throwable toHandler) throws Exception {
                Page page;
                int i = 0; //check on cyclic cause reference
                Throwable cause = toHandler;
                // The walk stops at the first HttpException or HttpRedirectException, at the end
                // of the chain (null), or when the step cap is reached. For example, a
                // RuntimeException wrapping HttpException(404) stops with cause set to the
                // HttpException after one step (i = 1).
                while (cause != null
                        && !(cause instanceof HttpException)
                        && !(cause instanceof HttpRedirectException)
                        && i <= PortalModule.MAX_DEEP_OF_THROWABLE_STACK) {
                    i++;
                    cause = cause.getCause();
                }
                // When the walk ends on null or hits the cap without a match, neither instanceof
                // test succeeds and control reaches the generic 500 branch.
                if (cause instanceof HttpException) {
                    int statusCode = ((HttpException) cause).getStatusCode();
                    response.setStatus(statusCode);
                    // The nested exception's status code is set on the response, but the
                    // "ct/error404" page is rendered whatever that code is.
                    page = pageCache.get("ct/error404");
                    renderer.renderPageResponse(page);
                } else if (cause instanceof HttpRedirectException) {
                    HttpRedirectException httpRedirectException = (HttpRedirectException) cause;
                    response.setStatus(httpRedirectException.getStatusCode());
                    // Only the status and redirect location are sent here; no error page is
                    // rendered and nothing is logged.
                    response.sendRedirect(httpRedirectException.getUrl());
                } else {
                    page = pageCache.get("ct/error");
                    response.setStatus(500);

                    // The original throwable handed to the handler is logged, not the walked
                    // cause, so the log shows the whole cause chain from the outermost exception
                    // down.
                    LOGGER.error("Application[" + applicationName + "]: Internal server error \n"
                            + "Request: " + PortalModule.dumpRequest(request), toHandler);

                    renderer.renderPageResponse(page);
                }
            }
        };

        if (portalApplication) {
            configuration.add("HttpErrorHandler", httpErrorHandler);

            if (isProduction) {
                configuration.add("ErrorHandler", errorHandler, "after:*");
            }
        }
    }

    // Builds a multi-line text: method, server name and path, each parameter on its own
    // tab-indented line, then a query-style "Request string". For GET /ctx/news with a=1 and b=2
    // on host h it gives "GET: h/ctx/news", lines "a: 1" and "b: 2", and "Request string:
    // /ctx/news?a=1&b=2".
    private static String dumpRequest(Request request) {
        StringBuilder result = new StringBuilder();
        StringBuilder resultString = new StringBuilder();
        
        resultString.append(request.getContextPath()).append(request.getPath());
        resultString.append("?");
        result.append(request.getMethod()).append(": ");
        result.append(request.getServerName()).append(request.getContextPath()).append(request.getPath());
        result.append("\n");
        result.append("Parameters: \n");
        // Values are appended as returned by getParameter, without URL encoding, so the request
        // string is meant for reading in the log rather than for replaying the request.
        for (String parameter : request.getParameterNames()) {
            String value = request.getParameter(parameter);
            result.append("\t").append(parameter).append(": ");
            result.append(value).append("\n");
            resultString.append(parameter).append("=").append(value);
            resultString.append("&");
        }
        // Drops the last character: the trailing "&" after the last parameter, or, when there are
        // no parameters, the "?" itself, giving just "/ctx/news".
        resultString.deleteCharAt(resultString.length()-1);
        result.append("Request string: ").append(resultString).append("\n");
        return result.toString();
    }

    // The method takes no delegate parameter, so the returned UTF8URLEncoderImpl replaces the
    // built-in URLEncoder rather than wrapping it.
    public URLEncoder decorateURLEncoder() {
        return new UTF8URLEncoderImpl();
    }

    // Likewise replaces the built-in ClientInfrastructure with ClientInfrastructureImpl, built
    // from the symbol source, asset source and thread locale passed in.
    public ClientInfrastructure decorateClientInfrastructure(SymbolSource symbolSource, AssetSource assetSource, ThreadLocale threadLocale) {
        return new ClientInfrastructureImpl(symbolSource, assetSource, threadLocale);
    }

    /**
     * Rebuilds the IP ranges of the towns (geoipdb) from an ipgeobase archive; the page admin/GeoIp
     * runs it.
     */
    public static IPLoaderFromIpGeoBase buildIPLoaderFromIpGeoBase(@InjectService("DaoManager") DaoManager daoManager,
                                                                   DataSource dataSource) {
        // The loader gets its own DataSourceTransactionManager over the injected DataSource; the
        // service is a singleton by default, so this manager is created once.
        return new IPLoaderFromIpGeoBase(daoManager, dataSource, new DataSourceTransactionManager(dataSource));
    }

    // ---- Services of the portal's pages ----

    /** Organization addresses from the portal's own database. */
    public static AliasesService buildAliasesService(DaoManager daoManager, PortalConstants portalConstants,
            Configuration configuration, LanguageUrlCache languageUrlCache) {
        return new AliasesServiceImpl(daoManager, portalConstants, configuration, languageUrlCache);
    }

    /** Organization addresses from the remote advanced-info service ("webServices.remoteServices"). */
    public static AliasesService buildAliasesServiceRemote(ObjectLocator locator) {
        // Tapestry constructs AliasesServiceRemote and injects its dependencies. With this service
        // and AliasesService both implementing the AliasesService interface, injecting that
        // interface by type alone is ambiguous, so a consumer must pick one by service id.
        return locator.autobuild(AliasesServiceRemote.class);
    }

    /** Purges the pages nginx caches in front of "resourceLink". */
    public static NginxCacheService buildNginxCacheService(Configuration configuration, PortalConstants portalConstants,
            DaoManager daoManager) {
        return new NginxCacheServiceImpl(configuration, portalConstants, daoManager);
    }

    // The service id comes from the build method's name, e.g. "StatFactorsService"; like the other
    // DaoManager-only builders below, it gets a new implementation wired to the DAO manager.
    public static StatFactorsService buildStatFactorsService(DaoManager daoManager) {
        return new StatFactorsServiceImpl(daoManager);
    }

    public static AggregatedStatsService buildAggregatedStatsService(DaoManager daoManager) {
        return new AggregatedStatsServiceImpl(daoManager);
    }

    public static OrganizationStatisticService buildOrganizationStatisticService(DaoManager daoManager,
            LocalSessionDispatcher localSessionDispatcher, StatFactorsService statFactorsService,
            AggregatedStatsService aggregatedStatsService) {
        // Tapestry resolves StatFactorsService and AggregatedStatsService by type when building
        // this service, so the order in which the builder methods appear in the module does not
        // matter.
        return new OrganizationStatisticServiceImpl(daoManager, localSessionDispatcher, statFactorsService,
                aggregatedStatsService);
    }

    public static OrganizationsStatisticService buildOrganizationsStatisticService(DaoManager daoManager) {
        return new OrganizationsStatisticServiceImpl(daoManager);
    }

    public static RSBranchCacheByTownId buildRSBranchCacheByTownId(DaoManager daoManager) {
        return new RSBranchCacheByTownIdImpl(daoManager);
    }

    public static RSBranchLocationService buildRSBranchLocationService(DaoManager daoManager,
            PortalConstants portalConstants, RSBranchCacheByTownId rsBranchCacheByTownId) {
        // Branch locations are resolved with the help of the town-indexed branch cache built by
        // buildRSBranchCacheByTownId.
        return new RSBranchLocationServiseImpl(daoManager, portalConstants, rsBranchCacheByTownId);
    }

    public static TownCache buildTownCache(DaoManager daoManager) {
        return new TownCacheImpl(daoManager);
    }

    public static PanoramsService buildPanoramsService(DaoManager daoManager, Configuration configuration,
            WebTownService webTownService) {
        // PanoramsService is a concrete class constructed directly. WebTownService is injected
        // from whichever module defines it.
        return new PanoramsService(daoManager, configuration, webTownService);
    }

    /** Titles of the pages "titles.pages" names are read at start, others when first asked for. */
    public static TitlesService buildTitlesService(DaoManager daoManager, Configuration configuration) {
        // The "titles.pages" array is read from the configuration once, when the service is built;
        // later configuration changes are not seen by this instance.
        return new TitlesService(daoManager, configuration.get(String[].class, "titles.pages"));
    }

    public static AdvertismentPositionStateService buildAdvertismentPositionStateService(DaoManager daoManager) {
        return new AdvertismentPositionStateServiceImpl(daoManager);
    }

    public static NewsInformationLimitService buildNewsInformationLimitService(ObjectLocator locator) {
        // Tapestry instantiates NewsInformationLimitServiceImpl and injects its constructor or
        // field dependencies, instead of the module passing them in by hand.
        return locator.autobuild(NewsInformationLimitServiceImpl.class);
    }
}
