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
            url: "http://127.0.0.1:9092/geocoder",
            asyncHttpClient: {
                connectionLifeTime: 60000,
                poolingConnection: true,
                maxConnection: 10
            }
        }
    },
    paths: {
        portalConstants: "002_cyneza/src/main/resources/conf/portalConstants.conf.js",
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
