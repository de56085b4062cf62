// Texts of the portal's scripts for the language sr-ME (LocalizeJs links the file of the page's language).
var portalLocale = {
    name: "sr-ME",
    changeTown: "Promijeni grad",
    login: "Prijava"
};
