// Texts of the portal's scripts for the language sr-RS (LocalizeJs links the file of the page's language).
var portalLocale = {
    name: "sr-RS",
    changeTown: "Промени град",
    login: "Пријава"
};
