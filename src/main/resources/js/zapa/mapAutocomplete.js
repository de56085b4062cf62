// Map search boxes (class "map-search-input"): from data-min-chars typed characters on, the
// component's event (data-url) is asked for {query, suggestions: [{completeText, itemId,
// itemType, prefix}]}; a picked suggestion fills the box and is handed to the page's function
// named by data-on-select. data-models lists the search models ([{key, index}]); a box may name
// one with data-search-model. Also used by the call-centre editor's town, street, building and
// tag fields through zapa.mapAutocomplete(input, url, params, onSelect).
var zapa = window.zapa || {};
zapa.mapAutocomplete = function (input, url, params, onSelect) {
    var list = document.createElement("ul");
    var last = null;
    list.className = "map-search-list";
    list.style.display = "none";
    input.parentNode.insertBefore(list, input.nextSibling);
    input.addEventListener("input", function () {
        var query = input.value;
        var minChars = parseInt(input.getAttribute("data-min-chars") || "1", 10);
        if (query.length < minChars) {
            list.style.display = "none";
            return;
        }
        var extra = typeof params === "function" ? params() : (params || {});
        var search = "query=" + encodeURIComponent(query);
        for (var name in extra) {
            if (extra[name] !== null && extra[name] !== undefined) {
                search += "&" + encodeURIComponent(name) + "=" + encodeURIComponent(extra[name]);
            }
        }
        var xhr = new XMLHttpRequest();
        last = xhr;
        xhr.open("GET", url + (url.indexOf("?") < 0 ? "?" : "&") + search);
        xhr.setRequestHeader("X-Requested-With", "XMLHttpRequest");
        xhr.onload = function () {
            if (xhr !== last) {
                return;
            }
            var answer = JSON.parse(xhr.responseText);
            list.innerHTML = "";
            (answer.suggestions || []).forEach(function (item) {
                var li = document.createElement("li");
                li.textContent = (item.prefix ? item.prefix + " " : "") + item.completeText;
                li.addEventListener("click", function () {
                    input.value = item.completeText;
                    list.style.display = "none";
                    onSelect(item, input);
                });
                list.appendChild(li);
            });
            list.style.display = list.childNodes.length ? "block" : "none";
        };
        xhr.send();
    });
};

document.addEventListener("DOMContentLoaded", function () {
    Array.prototype.forEach.call(document.querySelectorAll(".map-search-input"), function (input) {
        zapa.mapAutocomplete(input, input.getAttribute("data-url"), function () {
            return {searchModel: input.getAttribute("data-search-model")};
        }, function (item, box) {
            var handler = window[box.getAttribute("data-on-select")];
            if (typeof handler === "function") {
                handler(item, box);
            }
        });
    });
});
