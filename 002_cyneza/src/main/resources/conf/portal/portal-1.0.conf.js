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
        poExtension: ".po"
    },
    hideSearchInHeader: false,
    // The town of portalConstants.defaultDomainKey, created at start when the database has none.
    defaultWebTown: {
        townName: "Новокузнецк",
        domainName: "nvkz"
    },
    paths: {
        portalConstants: "002_cyneza/src/main/resources/conf/portalConstants.conf.js",
        // Thrift map API servers: language tag or "default" -> host:port.
        mapApiServers: {
            hosts: {
                "default": "127.0.0.1:9090"
            },
            timeout: 3000
        }
    }
}
