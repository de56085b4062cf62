// Settings of the portal application "portal", version "1.0" (symbols core-tapestry-app-name and
// core-tapestry-app-version in web.xml); they are laid over global.conf.js.
{
    // The portal keeps its data in a database of its own.
    database: {
        databaseName: "portal"
    },
    app: {
        // Production mode: errors are answered with the ct/error page (status 500).
        productionMode: true,
        combineScripts: "false",
        compressWhitespace: "true"
    },
    // Language of the pages served without a locale segment in the context path.
    serverLocale: "ru-RU",
    locale: {
        // Language tag -> the context-path segments that ask for it ("/en/portal").
        supported: {
            "ru-RU": ["ru"],
            "en-GB": ["en"],
            "sr-ME": ["me"],
            "sr-RS": ["rs"]
        },
        // Catalogues on the classpath: <poPath><poFileName><tag><poExtension>.
        poPath: "/locale/",
        poFileName: "portal_",
        poExtension: ".po",
        // The locale selector of the xwidgets application (/xwidgets/jslocale.js) is included.
        activeSelector: true,
        // Texts of the portal's scripts: <context>/<JsFolder><fileName><tag>.js.
        JsFolder: "js/locale/",
        fileName: "portal_"
    },
    hideSearchInHeader: false,
    // Toolchain of the Closure bundles (asset paths; the build puts the compiler and the npm Closure
    // Library on the classpath) and the Python that runs calcdeps.py.
    closure: {
        compilerPath: "classpath:closure/compiler.jar",
        scriptPath: "classpath:js/closure/bin/calcdeps.py",
        library: "classpath:js/closure/goog",
        pythonPath: "python3"
    },
    // ---- Services of the portal's pages; the outside servers are the stand-ins of stubs/
    // (ru.cyneza.stubs.StubServers) and the memcached and nginx of the machine.
    // The file storage: POST <saveFileUrl>/<application>/<context>/<name>, GET <getFileUrl>/...,
    // GET <exists>/... answers {"status": 200|404}.
    fileStorage: {
        application: "portal",
        context: "images",
        // Share images keep image and metadata in one place, so both go to the same context.
        sharaImage: {
            application: "portal",
            context: "images"
        },
        saveFileUrl: "http://127.0.0.1:8181/save",
        getFileUrl: "http://127.0.0.1:8181/get",
        exists: "http://127.0.0.1:8181/exists"
    },
    staticContent: {
        // The image services read the images back through these URLs of the file storage.
        globalImages: {
            avatars: {folder: "target/portal-static/avatars", url: "http://127.0.0.1:8181/get/portal/images"}
        },
        images: {
            panoramImages: {folder: "target/portal-static/panorams", url: "http://127.0.0.1:8181/get/portal/images"},
            shareImages: {folder: "target/portal-static/share", url: "http://127.0.0.1:8181/get/portal/images"},
            mainPhotos: {folder: "target/portal-static/mainphotos", url: "http://127.0.0.1:8181/get/portal/images"},
            photos: {folder: "target/portal-static/photos", url: "http://127.0.0.1:8181/get/portal/images"}
        },
        logoImages: {
            maxsize: 200,
            folder: "target/portal-static/logos",
            url: "/portal/static/logos"
        },
        files: {
            organizationPageTemplates: {folder: "target/portal-static/templates"}
        },
        // Under the web application's folder.
        localImages: {folder: "images/local"}
    },
    mailServer: {
        remouteAddress: "http://127.0.0.1:8185/mail",
        authorizationKey: "portal-mail-key"
    },
    memcached: {
        host: "127.0.0.1",
        port: 11211,
        // Seconds a value is kept.
        storageTime: 3600
    },
    mapScaleRate: 1.0,
    panorama: {
        bufferZoneWidth: 5.0,
        url: "/portal/panorama/"
    },
    personalPagesContext: "org",
    // Pages whose titles are read at start (TitlesService).
    titles: {
        pages: ["Index"]
    },
    gis: {
        geoserver: {restUrl: "http://127.0.0.1:8184/geoserver/rest"},
        // The pseudo-3D layer of the buildings (GisServiceImpl): the layer tables with the
        // buildings' heights, the view of the drawn pieces in drawing order, their colours scaled
        // from the layers' SLD fill colour and the angle (degrees) the buildings are raised along.
        pseudo3d: {
            layers: ["g_001_buildings"],
            excludeLayers: "",
            sortedView: "g_001_pseudo3d_sorted",
            edgeColorScale: 0.8,
            roofColorScale: 1.2,
            angle: 90
        }
    },
    // The town of portalConstants.defaultDomainKey, created at start when the database has none.
    defaultWebTown: {
        townName: "Новокузнецк",
        domainName: "nvkz"
    },
    // Call-centre editor: buildings are found by the geocoder only in booking mode.
    isBooking: false,
    map: {
        zoomInBranchLocation: 11,
        zoomInOrganizationLocation: 16,
        // Script of the map widget (the map API server's web side).
        apiUrl: "/map/api.js"
    },
    api: {
        geocoder: {
            // The geocoder stand-in (ru.cyneza.stubs.StubServers).
            url: "http://127.0.0.1:8182/geocoder",
            asyncHttpClient: {
                connectionLifeTime: 60000,
                poolingConnection: true,
                maxConnection: 10
            }
        }
    },
    paths: {
        portalConstants: "src/main/resources/conf/portalConstants.conf.js",
        // The ipgeobase archive (cities.txt, cidr_optim.txt) the page admin/GeoIp loads the towns' IP
        // ranges from; a file: URL is taken from the folder the portal starts in.
        ipGeoBase: "file:target/ipgeobase/geo_files.zip",
        // Thrift map API servers: language tag or "default" -> host:port.
        mapApiServers: {
            hosts: {
                "default": "127.0.0.1:9090"
            },
            timeout: 3000
        }
    }
}
