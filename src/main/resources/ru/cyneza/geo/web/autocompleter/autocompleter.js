// Bean autocompleters: typing asks the component's "autocomlete" event for matching beans
// ({requestId, items: [{id, name, prefix}]}); a picked bean's id goes to the hidden field, and a
// "bean:selected" event is fired on the text field.
(function () {
    var requestId = 0;

    function attach(input) {
        var list = document.createElement("ul");
        list.className = "bean-autocompleter-list";
        list.style.display = "none";
        input.parentNode.appendChild(list);
        input.addEventListener("input", function () {
            var query = input.value;
            if (query.length < parseInt(input.getAttribute("data-min") || "1", 10)) {
                list.style.display = "none";
                return;
            }
            var id = ++requestId;
            var xhr = new XMLHttpRequest();
            var url = input.getAttribute("data-url");
            xhr.open("GET", url + (url.indexOf("?") < 0 ? "?" : "&") + "query=" + encodeURIComponent(query)
                + "&currentRequestId=" + id);
            xhr.setRequestHeader("X-Requested-With", "XMLHttpRequest");
            xhr.onload = function () {
                var answer = JSON.parse(xhr.responseText);
                if (answer.requestId !== requestId) {
                    return;
                }
                list.innerHTML = "";
                answer.items.forEach(function (item) {
                    var li = document.createElement("li");
                    li.innerHTML = '<span class="prefix"></span><span class="name"></span>';
                    li.firstChild.textContent = item.prefix;
                    li.lastChild.textContent = item.name;
                    li.addEventListener("click", function () {
                        input.value = item.name;
                        document.getElementById(input.getAttribute("data-target")).value = item.id;
                        list.style.display = "none";
                        input.dispatchEvent(new CustomEvent("bean:selected", {detail: item, bubbles: true}));
                    });
                    list.appendChild(li);
                });
                list.style.display = answer.items.length ? "block" : "none";
            };
            xhr.send();
        });
    }

    document.addEventListener("DOMContentLoaded", function () {
        Array.prototype.forEach.call(document.querySelectorAll(".bean-autocompleter-text"), attach);
    });
})();
