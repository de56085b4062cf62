/*
 * Registers the ct library's services and contributions with Tapestry IoC. bind ties interfaces to
 * implementations, each build method constructs one service, reading the jsconfiguration settings
 * it needs at that moment, and each contribute method adds entries to a framework service: type
 * coercer, class resolver, transform workers, object providers, URL rewriter and aliases. The
 * transform workers are ordered by id against each other and against Tapestry's own workers.
 * Several builders return the same interface, so such services are told apart by the id taken from
 * their method name.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.errors.ErrorHandlerModule;

import java.util.Collection;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;
import name.xibyte.jsconfiguration.Property;

import org.apache.tapestry5.RenderSupport;
import org.apache.tapestry5.internal.services.ResourceCache;
import org.apache.tapestry5.internal.services.VirtualAssetStreamer;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.ObjectLocator;
import org.apache.tapestry5.ioc.ObjectProvider;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ScopeConstants;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.annotations.SubModule;
import org.apache.tapestry5.ioc.services.SymbolSource;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.LibraryMapping;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.services.ResponseCompressionAnalyzer;
import org.apache.tapestry5.ioc.services.Coercion;
import org.apache.tapestry5.ioc.services.CoercionTuple;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.apache.tapestry5.urlrewriter.URLRewriterRule;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.services.CommentService;
import ru.cyneza.geo.services.DateService;
import ru.cyneza.geo.services.RequestIPService;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.cookie.CookieManager;
import ru.cyneza.geo.services.impl.CommentServiceImpl;
import ru.cyneza.geo.services.impl.DateServiceImpl;
import ru.cyneza.geo.services.impl.PortalSubdomainServiceImpl;
import ru.cyneza.geo.services.impl.RequestIPServiceImpl;
import ru.cyneza.geo.services.impl.UserServiceImpl;
import ru.cyneza.geo.services.impl.WebTownServiceImpl;
import ru.cyneza.geo.services.impl.cookie.CookieManagerImpl;
import ru.cyneza.geo.services.impl.session.HttpSessionProvider;
import ru.cyneza.geo.services.portal.SubdomainService;
import ru.cyneza.geo.services.session.SessionProvider;
import ru.cyneza.geo.web.closure.ClosureLibrary;
import ru.cyneza.geo.web.closure.ClosureLibrarySource;
import ru.cyneza.geo.web.closure.InclusionsHolder;
import ru.cyneza.geo.web.closure.impl.ClosureJavaScriptWorker;
import ru.cyneza.geo.web.closure.impl.ClosureVirtualAssetStreamer;
import ru.cyneza.geo.web.coretapesry.services.CoreKaptchaProducer;
import ru.cyneza.geo.web.portal.url.SubdomainUrlRewriter;
import ru.cyneza.geo.web.render.PortalRenderHelper;
import ru.cyneza.local.ActiveLocale;
import ru.cyneza.local.LanguageCache;
import ru.cyneza.local.LanguageIdentifier;
import ru.cyneza.local.LanguageNameCache;
import ru.cyneza.local.LanguageUrlCache;
import ru.cyneza.local.impl.ActiveLocaleImpl;
import ru.cyneza.local.impl.LanguageCacheImpl;
import ru.cyneza.local.impl.LanguageIdentifierPortalIml;
import ru.cyneza.local.impl.LanguageNameCacheImpl;
import ru.cyneza.local.impl.LanguageUrlCacheImpl;
import ru.cyneza.local.impl.LocalesConfigurationParser;

// Services of the ct components and the portal's pages.
import org.apache.tapestry5.ioc.MethodAdviceReceiver;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.services.AliasContribution;
import org.apache.tapestry5.services.Context;
import javax.sql.DataSource;
import ru.cyneza.geo.ftl.FtlRendererV2;
import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.AutocompleteManager;
import ru.cyneza.geo.services.AvatarImageService;
import ru.cyneza.geo.services.BuildingLocationService;
import ru.cyneza.geo.services.CabinetConstants;
import ru.cyneza.geo.services.ChangedUserRoleService;
import ru.cyneza.geo.services.CommentListener;
import ru.cyneza.geo.services.EntityAutocompleteManager;
import ru.cyneza.geo.services.GeocoderService;
import ru.cyneza.geo.services.HumanizeTelephoneService;
import ru.cyneza.geo.services.GeoobjectService;
import ru.cyneza.geo.services.GeoserverApiService;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.MailRenderService;
import ru.cyneza.geo.services.MessagesService;
import ru.cyneza.geo.services.OrganizationLogoService;
import ru.cyneza.geo.services.PanoramaImageService;
import ru.cyneza.geo.services.PhotoImageService;
import ru.cyneza.geo.services.PanoramaService;
import ru.cyneza.geo.services.PersonalInformationService;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.RemouteMailService;
import ru.cyneza.geo.services.SimpleImageManager;
import ru.cyneza.geo.services.ThemeCommentsService;
import ru.cyneza.geo.services.UrlCutter;
import ru.cyneza.geo.services.VoteCalculationService;
import ru.cyneza.geo.services.VoteService2;
import ru.cyneza.geo.services.WebLocationService;
import ru.cyneza.geo.services.ZipService;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.impl.AbstractSimpleImageManager;
import ru.cyneza.geo.services.impl.AllCommentsListener;
import ru.cyneza.geo.services.impl.CabinetConstantsImpl;
import ru.cyneza.geo.services.impl.ChangedUserRoleServiceImpl;
import ru.cyneza.geo.services.impl.GeoserverApiServiceImpl;
import ru.cyneza.geo.services.impl.GisServiceImpl;
import ru.cyneza.geo.services.impl.MessagesServiceImpl;
import ru.cyneza.geo.services.impl.OrganizationLogoServiceImpl;
import ru.cyneza.geo.services.impl.PanoramaServiceImpl;
import ru.cyneza.geo.services.impl.PersonalInformationServiceImpl;
import ru.cyneza.geo.services.impl.ShareImageService;
import ru.cyneza.geo.services.impl.ThemeCommentsServiceImpl;
import ru.cyneza.geo.services.impl.UrlCutterImpl;
import ru.cyneza.geo.services.impl.ViewsService;
import ru.cyneza.geo.services.impl.ViewsServiceImpl;
import ru.cyneza.geo.services.impl.VoteService2Impl;
import ru.cyneza.geo.services.impl.WebLocationServiceImpl;
import ru.cyneza.geo.services.impl.ZipServiceImpl;
import ru.cyneza.geo.services.impl.HumanizeTelephoneServiceImpl;
import ru.cyneza.geo.services.impl.geocoder.GeocoderServiceImpl;
import ru.cyneza.geo.services.impl.gis.BookingBuildingLocation;
import ru.cyneza.geo.services.impl.gis.DefaultBuildingLocation;
import ru.cyneza.geo.services.impl.session.LocalSessionDispatcherImpl;
import ru.cyneza.geo.services.impl.session.RemoteSessionProvider;
import ru.cyneza.geo.services.impl.session.RemoteTokenProvider;
import ru.cyneza.geo.services.memcached.MemcachedService;
import ru.cyneza.geo.services.memcached.impl.MemcachedServiceImpl;
import ru.cyneza.geo.services.session.LocalSessionDispatcher;
import ru.cyneza.profile.services.impl.PersonMainPhotoImageService;

/**
 * The shared "core tapestry" library of the portal applications: the "ct" component library, the
 * workers behind the annotations its components use, the locale services and the services of the
 * current request's town and user.
 */
@SubModule(ErrorHandlerModule.class)
public class CoreTapestryModule {

    /** Prefix of the library; pages are named e.g. "ct/error404". */
    public static final String LIBRARY_PREFIX = "ct";

    /**
     * Services given no scope are singletons shared by every request; those bound PERTHREAD get a
     * fresh instance per request thread, so state they hold never leaks between requests.
     */
    public static void bind(ServiceBinder binder) {
        // The active locale belongs to one request, so each thread gets its own instance.
        binder.bind(ActiveLocale.class, ActiveLocaleImpl.class).scope(ScopeConstants.PERTHREAD);
        binder.bind(LanguageNameCache.class, LanguageNameCacheImpl.class);
        binder.bind(WebTownService.class, WebTownServiceImpl.class);
        // Both keep per-request state: the request's cookies and host, the request's user.
        binder.bind(CookieManager.class, CookieManagerImpl.class).scope(ScopeConstants.PERTHREAD);
        binder.bind(UserService.class, UserServiceImpl.class).scope(ScopeConstants.PERTHREAD);
        // This binding gets the id SessionProvider; the two remote providers built further down
        // share the interface, and contributeAlias points lookups by type at this one.
        binder.bind(SessionProvider.class, HttpSessionProvider.class);
        binder.bind(SubdomainService.class, PortalSubdomainServiceImpl.class);
        binder.bind(RequestIPService.class, RequestIPServiceImpl.class);
        // Bound by its own class, so the class is both interface and implementation and its
        // constructor dependencies are injected when built.
        binder.bind(CoreKaptchaProducer.class);
        binder.bind(CommentService.class, CommentServiceImpl.class);
        binder.bind(DateService.class, DateServiceImpl.class);
        binder.bind(HumanizeTelephoneService.class, HumanizeTelephoneServiceImpl.class);
        binder.bind(PortalRenderHelper.class);
    }

    /**
     * An uploaded file written into an ImageInFS field (SingleImageEditor, ImagesEditor) becomes a
     * new image with the file's bytes.
     */
    public static void contributeTypeCoercer(org.apache.tapestry5.ioc.Configuration<CoercionTuple> configuration) {
        // Tapestry applies this coercion whenever an UploadedFile has to become an ImageInFS; a
        // new ImageInFS is created with only the bytes set.
        configuration.add(new CoercionTuple<UploadedFile, ImageInFS>(UploadedFile.class, ImageInFS.class,
                new Coercion<UploadedFile, ImageInFS>() {
                    @Override
                    public ImageInFS coerce(UploadedFile input) {
                        ImageInFS image = new ImageInFS();
                        try {
                            // The whole upload is read into memory as one array before the image
                            // is returned.
                            image.setBytes(IOUtils.toByteArray(input.getStream()));
                        } catch (IOException e) {
                            // coerce can't declare the checked IOException, so it is rethrown
                            // unchecked with the file name to identify which upload failed.
                            throw new IllegalStateException("Can't read uploaded file " + input.getFileName(), e);
                        }
                        return image;
                    }
                }));
    }

    public static void contributeComponentClassResolver(org.apache.tapestry5.ioc.Configuration<LibraryMapping> configuration) {
        // Tapestry looks for pages, components and mixins in subpackages of this package,
        // addressed with the ct prefix.
        configuration.add(new LibraryMapping(LIBRARY_PREFIX, "ru.cyneza.geo.web.coretapesry"));
    }

    /**
     * The three field workers must claim their fields before Tapestry's UnclaimedField worker,
     * which would otherwise treat those fields as per-request state. Transactional is the anchor
     * for both ajax workers, so renaming its id breaks the AjaxMethod and AjaxRequired ordering
     * constraints.
     */
    public static void contributeComponentClassTransformWorker(
            OrderedConfiguration<ComponentClassTransformWorker> configuration, ObjectLocator locator,
            Configuration jsConfiguration, DaoManager daoManager, Request request) {
        // Autobuilt so the locator injects its dependencies; the other workers get theirs passed
        // in directly.
        configuration.add("ConfigurationValue", locator.autobuild(ConfigurationValueAnnotationWorker.class),
                "before:UnclaimedField");
        // Gets the configuration as an injected parameter of this method, unlike the object
        // provider below, which needs it by service id.
        configuration.add("NullableConfigurationValue", new NullableConfigurationValueAnnotationWorker(jsConfiguration),
                "before:UnclaimedField");
        configuration.add("Resource", new ResourceAnnotationWorker(locator), "before:UnclaimedField");
        configuration.add("Transactional", new TransactionalWorker(daoManager));
        configuration.add("AjaxMethod", new AjaxMethodWorker(request), "after:Transactional");
        configuration.add("AjaxRequired", new AjaxRequiredWorker(request), "before:Transactional");
    }

    // By service id: finding the Configuration by type would need the MasterObjectProvider itself.
    public static void contributeMasterObjectProvider(OrderedConfiguration<ObjectProvider> configuration,
                                                      @InjectService("Configuration") Configuration jsConfiguration) {
        // Ordered before Alias so values marked ConfigurationValue come from the configuration
        // before any lookup by type is tried.
        configuration.add("ConfigurationValue", new ConfigurationValueObjectProvider(jsConfiguration), "before:Alias");
    }

    public static void contributeURLRewriter(OrderedConfiguration<URLRewriterRule> configuration,
                                             SubdomainUrlRewriter subdomainUrlRewriter) {
        // The rewriter is itself a service, injected here, so its own dependencies come from the
        // registry.
        configuration.add("SubdomainUrlRewriter", subdomainUrlRewriter);
    }

    /**
     * Reads the URL segment map anew from settings; buildLanguageCache does the same, so the two
     * caches hold separate maps built from the same settings.
     */
    public static LanguageUrlCache buildLanguageUrlCache(Configuration configuration) {
        return new LanguageUrlCacheImpl(readUrlLocales(configuration), configuration.get(String.class, "serverLocale"));
    }

    public static LanguageCache buildLanguageCache(Configuration configuration) {
        // The three locale.po* settings are passed in this order: path, file name, extension.
        return new LanguageCacheImpl(readUrlLocales(configuration), configuration.get(String.class, "locale.poPath"),
                configuration.get(String.class, "locale.poFileName"),
                configuration.get(String.class, "locale.poExtension"));
    }

    public static LanguageIdentifier buildLanguageIdentifier(Request request, Configuration configuration,
                                                             LanguageUrlCache languageUrlCache) {
        // Takes the LanguageUrlCache service built above together with the request and
        // serverLocale, the same setting the URL cache receives.
        return new LanguageIdentifierPortalIml(request, configuration.get(String.class, "serverLocale"), languageUrlCache);
    }

    /**
     * "locale.supported" maps each language tag to its URL segments, e.g. {"en-GB": ["en"]}; the
     * result maps segment to tag.
     */
    private static Map<String, String> readUrlLocales(Configuration configuration) {
        // Collects, for each tag property under locale.supported, its array of segments; the
        // parser then turns tag-to-segments into segment-to-tag. For {"en-GB": ["en"], "ru-RU":
        // ["ru"]} the result is {"en": "en-GB", "ru": "ru-RU"}.
        Map<String, Object[]> locales = new HashMap<String, Object[]>();
        for (Property tag : configuration.getProperties("locale.supported")) {
            // The tag Property itself is passed to get, which selects that tag's String array
            // under locale.supported.
            locales.put(tag.getName(), configuration.get(String[].class, "locale.supported", tag));
        }
        return LocalesConfigurationParser.parse(locales);
    }

    // Closure bundles: components name their scripts with @IncludeClosureJavaScript and
    // @IncludeRegularJavaScript; ClosureVirtualAssetStreamer, in place of Tapestry's streamer of
    // combined scripts, compiles each bundle with the toolchain the "closure" settings name.

    public static InclusionsHolder buildInclusionsHolder() {
        // One holder for the whole registry: the same instance goes to ClosureJavaScriptWorker and
        // to the streamer decorator, which is how the two share what each bundle contains.
        return new InclusionsHolder();
    }

    /**
     * The collection is whatever contributeClosureLibrarySource and any other contributors add.
     */
    public static ClosureLibrarySource buildClosureLibrarySource(Collection<ClosureLibrary> libraries) {
        return new ClosureLibrarySource(libraries);
    }

    /** The Closure Library ("goog") and the portal's own namespaces ("rs.zapa.*"). */
    public static void contributeClosureLibrarySource(org.apache.tapestry5.ioc.Configuration<ClosureLibrary> configuration,
                                                      @InjectService("Configuration") Configuration settings) {
        // The goog library's location comes from the closure.library setting, while the portal's
        // scripts are always taken from the classpath folder js/zapa.
        configuration.add(new ClosureLibrary(settings.get(String.class, "closure.library"), "goog"));
        configuration.add(new ClosureLibrary("classpath:js/zapa", "zapa"));
    }

    /**
     * Shares its name with the worker contribution above; Tapestry merges both methods'
     * contributions into one ordered configuration, so ids must be unique across the two.
     */
    public static void contributeComponentClassTransformWorker(
            OrderedConfiguration<ComponentClassTransformWorker> configuration, InclusionsHolder inclusionsHolder,
            RenderSupport renderSupport, Request request, AssetSource assetSource, RequestGlobals requestGlobals,
            SymbolSource symbolSource) {
        // Placed after Tapestry's IncludeJavaScriptLibrary worker.
        configuration.add("ClosureJavaScript", new ClosureJavaScriptWorker(inclusionsHolder, renderSupport, request,
                assetSource, requestGlobals, symbolSource), "after:IncludeJavaScriptLibrary");
    }

    /**
     * The returned streamer takes the place of the default one: delegate is not handed on, so
     * every virtual asset request is served by ClosureVirtualAssetStreamer.
     */
    public static VirtualAssetStreamer decorateVirtualAssetStreamer(VirtualAssetStreamer delegate,
            ResponseCompressionAnalyzer compressionAnalyzer, Request request, Response response,
            ClosureLibrarySource closureLibrarySource, InclusionsHolder inclusionsHolder, AssetSource assetSource,
            ResourceCache resourceCache, @InjectService("Configuration") Configuration settings) {
        // The three closure.* paths are read once here, when the decorator runs.
        ClosureVirtualAssetStreamer streamer = new ClosureVirtualAssetStreamer(compressionAnalyzer, request, response,
                closureLibrarySource, inclusionsHolder, assetSource, settings.get(String.class, "closure.compilerPath"),
                settings.get(String.class, "closure.pythonPath"), settings.get(String.class, "closure.scriptPath"));
        // Registered as a listener so the streamer is told whenever Tapestry invalidates its
        // resource cache.
        resourceCache.addInvalidationListener(streamer);
        return streamer;
    }

    // ---- Services of the ct components and the portal's pages ----

    public static PathHelper buildPathHelper(Context context, Request request) {
        // Both the image services and the simple image manager depend on this helper.
        return new PathHelper(context, request);
    }

    public static FtlRendererV2 buildFtlRendererV2() {
        return new FtlRendererV2();
    }

    public static LocalSessionDispatcher buildLocalSessionDispatcher(Request request) {
        return new LocalSessionDispatcherImpl(request);
    }

    /** Images in the file storage; the components take them by these ids (javax.annotation.Resource). */
    public static ImageService buildAvatarImageService(DaoManager daoManager, PathHelper pathHelper,
            Configuration configuration, FileStorageService fileStorageService) {
        // This and the next four builders return ImageService, so a lookup by type alone would be
        // ambiguous; each is taken by the id from its method name, e.g. AvatarImageService.
        return new AvatarImageService(daoManager, pathHelper, configuration, fileStorageService);
    }

    /** The images of the image editors and views: panorama previews ("small", "large"). */
    public static ImageService buildImageService(DaoManager daoManager, PathHelper pathHelper,
            Configuration configuration, FileStorageService fileStorageService) {
        return new PanoramaImageService(daoManager, pathHelper, configuration, fileStorageService);
    }

    /** The photos of the photo carousel (PhotosView): "web" and "small". */
    public static ImageService buildPhotoImageService(DaoManager daoManager, PathHelper pathHelper,
            Configuration configuration, FileStorageService fileStorageService) {
        return new PhotoImageService(daoManager, pathHelper, configuration, fileStorageService);
    }

    /**
     * Id ShareImageService; built from the same four dependencies as the other image services.
     */
    public static ImageService buildShareImageService(DaoManager daoManager, PathHelper pathHelper,
            Configuration configuration, FileStorageService fileStorageService) {
        return new ShareImageService(daoManager, pathHelper, configuration, fileStorageService);
    }

    /**
     * Id PersonMainPhotoImageService; the implementation comes from the profile package.
     */
    public static ImageService buildPersonMainPhotoImageService(DaoManager daoManager, PathHelper pathHelper,
            Configuration configuration, FileStorageService fileStorageService) {
        return new PersonMainPhotoImageService(daoManager, pathHelper, configuration, fileStorageService);
    }

    /** Image files by name under the web application's folder "staticContent.localImages.folder". */
    public static SimpleImageManager buildSimpleImageManager(PathHelper pathHelper, Configuration configuration) {
        // Read once and captured by the anonymous subclass, so getImagesDir always returns the
        // value found when the service was built.
        final String imagesDir = configuration.get(String.class, "staticContent.localImages.folder");
        return new AbstractSimpleImageManager(pathHelper) {
            @Override
            protected String getImagesDir() {
                return imagesDir;
            }
        };
    }

    public static GeocoderService buildGeocoderService(ObjectLocator locator) {
        // Autobuilt so the implementation's constructor dependencies are injected.
        return locator.autobuild(GeocoderServiceImpl.class);
    }

    /** Through the geocoder when the portal runs in booking mode ("isBooking"), else from the map's rows. */
    public static BuildingLocationService buildBuildingLocationService(Configuration configuration,
            GeocoderService geocoderService) {
        // The choice is made once when the service is built; the booking variant is the only one
        // that uses the geocoder.
        if (configuration.get(boolean.class, "isBooking")) {
            return new BookingBuildingLocation(geocoderService);
        }
        return new DefaultBuildingLocation();
    }

    /** Id "voteService": VoteBlock takes it by that id (javax.annotation.Resource). */
    public static VoteService2 buildVoteService(DaoManager daoManager, VoteCalculationService voteCalculationService) {
        // The implementation takes its dependencies through setters, so both must be set before
        // the service is returned.
        VoteService2Impl voteService = new VoteService2Impl();
        voteService.setDaoManager(daoManager);
        voteService.setVoteCalculationService(voteCalculationService);
        return voteService;
    }

    /**
     * Views are counted against the local session dispatcher built above.
     */
    public static ViewsService buildViewsService(DaoManager daoManager, LocalSessionDispatcher localSessionDispatcher) {
        return new ViewsServiceImpl(daoManager, localSessionDispatcher);
    }

    public static WebLocationService buildWebLocationService(RequestGlobals requestGlobals) {
        return new WebLocationServiceImpl(requestGlobals);
    }

    /** The session kept by the remote session service ("webServices.sessionService"). */
    public static SessionProvider buildRemoteSessionProvider(PortalConstants portalConstants, CookieManager cookieManager) {
        // Id RemoteSessionProvider; being a SessionProvider, it can only be reached by id, since
        // type lookup goes to the alias.
        return new RemoteSessionProvider(portalConstants, cookieManager);
    }

    /** The data kept by the remote token service ("webServices.tokenService"). */
    public static SessionProvider buildRemoteTokenProvider(PortalConstants portalConstants, CookieManager cookieManager) {
        // Id RemoteTokenProvider; also taken by id, for the same reason.
        return new RemoteTokenProvider(portalConstants, cookieManager);
    }

    /** A SessionProvider asked for by type is still the local one. */
    @SuppressWarnings("rawtypes")
    public static void contributeAlias(org.apache.tapestry5.ioc.Configuration<AliasContribution> configuration,
                                       @InjectService("SessionProvider") SessionProvider sessionProvider) {
        // With three SessionProvider services registered, this alias makes injection by type
        // resolve to the one with id SessionProvider.
        configuration.add(AliasContribution.create(SessionProvider.class, sessionProvider));
    }

    public static AutocompleteManager buildEntityAutocompleteManager(ObjectLocator locator) {
        // Id EntityAutocompleteManager, returned under the AutocompleteManager interface.
        return locator.autobuild(EntityAutocompleteManager.class);
    }

    public static GeoobjectService buildGeoobjectService() {
        return new GeoobjectService();
    }

    public static CommentListener buildCommentListener(MailRenderService mailRenderService, DaoManager daoManager,
                                                       FtlRendererV2 ftlRenderer) {
        // Comments are announced through the mail renderer with FTL templates.
        return new AllCommentsListener(mailRenderService, daoManager, ftlRenderer);
    }

    public static ThemeCommentsService buildThemeCommentsService(DaoManager daoManager) {
        return new ThemeCommentsServiceImpl(daoManager);
    }

    public static UrlCutter buildUrlCutter(DaoManager daoManager, PortalConstants portalConstants) {
        // Uses PortalConstants alongside the DAO layer.
        return new UrlCutterImpl(daoManager, portalConstants);
    }

    public static MessagesService buildMessagesService(DaoManager daoManager) {
        return new MessagesServiceImpl(daoManager);
    }

    public static PersonalInformationService buildPersonalInformationService(DaoManager daoManager) {
        return new PersonalInformationServiceImpl(daoManager);
    }

    public static ChangedUserRoleService buildChangedUserRoleService(ObjectLocator locator) {
        // Autobuilt, so the implementation's dependencies are injected by the locator.
        return locator.autobuild(ChangedUserRoleServiceImpl.class);
    }

    public static CabinetConstants buildCabinetConstants(DaoManager daoManager) {
        return new CabinetConstantsImpl(daoManager);
    }

    public static OrganizationLogoService buildOrganizationLogoService(Configuration configuration) {
        return new OrganizationLogoServiceImpl(configuration);
    }

    /** The files of organizations' page templates. */
    public static PanoramaService buildPanoramaService(Configuration configuration) {
        return new PanoramaServiceImpl(configuration);
    }

    public static ZipService buildZipService() {
        return new ZipServiceImpl();
    }

    public static RemouteMailService buildRemouteMailService(Configuration configuration) {
        return new RemouteMailService(configuration);
    }

    public static MemcachedService buildMemcachedService(Configuration configuration) {
        // Host, port and storage time are read once; the two Integer settings are passed to the
        // implementation's constructor.
        return new MemcachedServiceImpl(configuration.get(String.class, "memcached.host"),
                configuration.get(Integer.class, "memcached.port"), configuration.get(Integer.class, "memcached.storageTime"));
    }

    public static GeoserverApiService buildGeoserverApiService(Configuration configuration) {
        // Only the GeoServer REST URL is taken from the settings.
        return new GeoserverApiServiceImpl(configuration.get(String.class, "gis.geoserver.restUrl"));
    }

    public static GisServiceImpl buildGisService(DataSource dataSource, Configuration configuration,
                                                 GeoserverApiService geoserverApiService) {
        // Returned as the concrete class GisServiceImpl, so it is injected by that type; it works
        // on the DataSource directly and calls GeoServer through the service above.
        return new GisServiceImpl(dataSource, configuration, geoserverApiService);
    }

    /** The methods their implementations mark with lightstack's Transactional run in a transaction. */
    @Match({"MessagesService", "PersonalInformationService", "ChangedUserRoleService", "VoteService"})
    public static void adviseTransactional(MethodAdviceReceiver receiver, DaoManager daoManager) {
        // @Match selects these four service ids, and the interface of the proxy being advised
        // tells which one it is. The implementation class is passed so the advisor can find the
        // annotated methods there.
        Class<?> service = receiver.getInterface();
        // Any matched service that isn't one of the first three falls through to VoteService2Impl,
        // the implementation behind id voteService; a service added to @Match needs its own branch
        // here.
        TransactionalAdvisor.advise(receiver, service == MessagesService.class ? MessagesServiceImpl.class
                : service == PersonalInformationService.class ? PersonalInformationServiceImpl.class
                : service == ChangedUserRoleService.class ? ChangedUserRoleServiceImpl.class
                : VoteService2Impl.class, daoManager);
    }
}
