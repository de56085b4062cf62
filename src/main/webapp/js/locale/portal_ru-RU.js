// Texts of the portal's scripts for the language ru-RU (LocalizeJs links the file of the page's language).
var portalLocale = {
    name: "ru-RU",
    changeTown: "Сменить город",
    login: "Вход"
};
