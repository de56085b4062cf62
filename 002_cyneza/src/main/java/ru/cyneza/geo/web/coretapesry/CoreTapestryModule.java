package ru.cyneza.geo.web.coretapesry;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.errors.ErrorHandlerModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;
import name.xibyte.jsconfiguration.Property;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.ObjectLocator;
import org.apache.tapestry5.ioc.ObjectProvider;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ScopeConstants;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.annotations.SubModule;
import org.apache.tapestry5.ioc.services.Coercion;
import org.apache.tapestry5.ioc.services.CoercionTuple;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.LibraryMapping;
import org.apache.tapestry5.services.Request;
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
import ru.cyneza.geo.web.coretapesry.services.CoreKaptchaProducer;
import ru.cyneza.geo.web.portal.url.SubdomainUrlRewriter;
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

/**
 * The shared "core tapestry" library of the portal applications: the "ct" component library, the
 * workers behind the annotations its components use, the locale services and the services of the
 * current request's town and user.
 */
@SubModule(ErrorHandlerModule.class)
public class CoreTapestryModule {

    /** Prefix of the library; pages are named e.g. "ct/error404". */
    public static final String LIBRARY_PREFIX = "ct";

    public static void bind(ServiceBinder binder) {
        binder.bind(ActiveLocale.class, ActiveLocaleImpl.class).scope(ScopeConstants.PERTHREAD);
        binder.bind(LanguageNameCache.class, LanguageNameCacheImpl.class);
        binder.bind(WebTownService.class, WebTownServiceImpl.class);
        // Both keep per-request state: the request's cookies and host, the request's user.
        binder.bind(CookieManager.class, CookieManagerImpl.class).scope(ScopeConstants.PERTHREAD);
        binder.bind(UserService.class, UserServiceImpl.class).scope(ScopeConstants.PERTHREAD);
        binder.bind(SessionProvider.class, HttpSessionProvider.class);
        binder.bind(SubdomainService.class, PortalSubdomainServiceImpl.class);
        binder.bind(RequestIPService.class, RequestIPServiceImpl.class);
        binder.bind(CoreKaptchaProducer.class);
        binder.bind(CommentService.class, CommentServiceImpl.class);
        binder.bind(DateService.class, DateServiceImpl.class);
    }

    /**
     * An uploaded file written into an ImageInFS field (SingleImageEditor, ImagesEditor) becomes a
     * new image with the file's bytes.
     */
    public static void contributeTypeCoercer(org.apache.tapestry5.ioc.Configuration<CoercionTuple> configuration) {
        configuration.add(new CoercionTuple<UploadedFile, ImageInFS>(UploadedFile.class, ImageInFS.class,
                new Coercion<UploadedFile, ImageInFS>() {
                    @Override
                    public ImageInFS coerce(UploadedFile input) {
                        ImageInFS image = new ImageInFS();
                        try {
                            image.setBytes(IOUtils.toByteArray(input.getStream()));
                        } catch (IOException e) {
                            throw new IllegalStateException("Can't read uploaded file " + input.getFileName(), e);
                        }
                        return image;
                    }
                }));
    }

    public static void contributeComponentClassResolver(org.apache.tapestry5.ioc.Configuration<LibraryMapping> configuration) {
        configuration.add(new LibraryMapping(LIBRARY_PREFIX, "ru.cyneza.geo.web.coretapesry"));
    }

    public static void contributeComponentClassTransformWorker(
            OrderedConfiguration<ComponentClassTransformWorker> configuration, ObjectLocator locator,
            Configuration jsConfiguration, DaoManager daoManager, Request request) {
        configuration.add("ConfigurationValue", locator.autobuild(ConfigurationValueAnnotationWorker.class),
                "before:UnclaimedField");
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
        configuration.add("ConfigurationValue", new ConfigurationValueObjectProvider(jsConfiguration), "before:Alias");
    }

    public static void contributeURLRewriter(OrderedConfiguration<URLRewriterRule> configuration,
                                             SubdomainUrlRewriter subdomainUrlRewriter) {
        configuration.add("SubdomainUrlRewriter", subdomainUrlRewriter);
    }

    public static LanguageUrlCache buildLanguageUrlCache(Configuration configuration) {
        return new LanguageUrlCacheImpl(readUrlLocales(configuration), configuration.get(String.class, "serverLocale"));
    }

    public static LanguageCache buildLanguageCache(Configuration configuration) {
        return new LanguageCacheImpl(readUrlLocales(configuration), configuration.get(String.class, "locale.poPath"),
                configuration.get(String.class, "locale.poFileName"),
                configuration.get(String.class, "locale.poExtension"));
    }

    public static LanguageIdentifier buildLanguageIdentifier(Request request, Configuration configuration,
                                                             LanguageUrlCache languageUrlCache) {
        return new LanguageIdentifierPortalIml(request, configuration.get(String.class, "serverLocale"), languageUrlCache);
    }

    /**
     * "locale.supported" maps each language tag to its URL segments, e.g. {"en-GB": ["en"]}; the
     * result maps segment to tag.
     */
    private static Map<String, String> readUrlLocales(Configuration configuration) {
        Map<String, Object[]> locales = new HashMap<String, Object[]>();
        for (Property tag : configuration.getProperties("locale.supported")) {
            locales.put(tag.getName(), configuration.get(String[].class, "locale.supported", tag));
        }
        return LocalesConfigurationParser.parse(locales);
    }
}
