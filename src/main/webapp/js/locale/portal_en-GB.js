// Texts of the portal's scripts for the language en-GB (LocalizeJs links the file of the page's language).
var portalLocale = {
    name: "en-GB",
    changeTown: "Change town",
    login: "Log in"
};
