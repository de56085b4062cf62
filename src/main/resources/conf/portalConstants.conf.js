// Constants of the portal (PortalConstants), read by ConfigurationModule from paths.portalConstants;
// a file portalConstants-<environment>.conf.js beside it is laid over this one.
{
    portalConstants: {
        // Host of the portal; towns are its subdomains ("nvkz.cyneza.localhost").
        serverName: "cyneza.localhost",
        // Key of the WebTown used when subdomain, cookie and IP name none.
        defaultDomainKey: "nvkz",
        // Without a trailing slash: the services append "/<path>" (AliasesServiceImpl, UrlCutterImpl).
        globalContext: "/portal",
        organizationPageLink: "/portal/organization/",
        // A user's profile page: <profileLink>/<user id> (the authors of comments link there).
        profileLink: "/profile",
        // Short links: <globalContext><goLink>/<key>, e.g. /portal/go/abc123.
        goLink: "/go",
        // The portal's pages through the nginx cache (conf/nginx/cyneza-cache.conf); purged with
        // "X-Update: 1".
        resourceLink: "http://127.0.0.1:8088/portal/",
        // Remote JSON services (stand-ins: ru.cyneza.stubs.StubServers).
        webServices: {
            remoteServices: "http://127.0.0.1:8183/",
            sessionService: "http://127.0.0.1:8183/session",
            tokenService: "http://127.0.0.1:8183/token",
            spatialService: "http://127.0.0.1:8183/spatial"
        },
        // Branches whose map still uses the old outlines: name -> branch id.
        branchesV1: {},
        lightVersionLink: "/portal/light/",
        webResource: "http://127.0.0.1:8080/portal/web/",
        // The header widget and the social sign-in script (stand-ins: ru.cyneza.stubs.StubServers).
        headerWidgetResourceUrlV2: "http://127.0.0.1:8186/widgets/header/",
        uLoginJS: "http://127.0.0.1:8186/ulogin/ulogin.js",
        // %s takes the encoded return URL of the social login.
        uLoginOptions: "display=panel;fields=first_name,last_name;redirect_uri=%s"
    }
}
