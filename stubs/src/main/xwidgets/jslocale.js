// Stand-in for the locale selector of the xwidgets application (/xwidgets/jslocale.js?locale=<tag>),
// which the portal's LocaleSelectorDependency includes: a list of the portal's languages with the
// page's own chosen; choosing another opens the same page under that language's context path
// ("/en/portal/..."; the server language has none).
(function () {
    var languages = [["ru-RU", "", "Русский"], ["en-GB", "en", "English"],
                     ["sr-ME", "me", "Crnogorski"], ["sr-RS", "rs", "Српски"]];
    var scripts = document.getElementsByTagName("script");
    var found = /[?&]locale=([^&]*)/.exec(scripts[scripts.length - 1].src);
    var current = found ? decodeURIComponent(found[1]) : languages[0][0];
    window.addEventListener("load", function () {
        var select = document.createElement("select");
        select.id = "localeSelector";
        for (var i = 0; i < languages.length; i++) {
            var option = new Option(languages[i][2], languages[i][1]);
            option.selected = languages[i][0] === current;
            select.appendChild(option);
        }
        select.onchange = function () {
            var path = location.pathname.replace(/^\/(en|me|rs)\//, "/");
            location.href = (select.value ? "/" + select.value : "") + path + location.search;
        };
        document.body.insertBefore(select, document.body.firstChild);
    });
})();
