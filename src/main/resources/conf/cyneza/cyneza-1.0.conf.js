// Settings of the application "cyneza", version "1.0" (symbols core-tapestry-app-name and
// core-tapestry-app-version); they are laid over global.conf.js.
{
    app: {
        productionMode: false,
        combineScripts: "false",
        compressWhitespace: "true"
    }
}
