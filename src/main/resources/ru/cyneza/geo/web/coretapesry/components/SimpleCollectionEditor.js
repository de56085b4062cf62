// Collection editors: a bean picked in the editor's autocompleter is added to the list as one more
// value of the editor's field; "remove" drops an item.
document.observe("dom:loaded", function () {
    $$(".collection-editor").each(function (editor) {
        var items = editor.down(".collection-editor-items");
        editor.observe("click", function (event) {
            var link = event.findElement(".collection-editor-remove");
            if (link) {
                event.stop();
                link.up("li").remove();
            }
        });
        // The autocompleter fires a native event, which Prototype's observe does not receive.
        editor.addEventListener("bean:selected", function (event) {
            var item = event.detail;
            var li = new Element("li");
            li.insert(new Element("input", {type: "hidden", name: editor.readAttribute("data-name"), value: item.id}));
            li.insert(new Element("span", {"class": "label"}).update(item.name.escapeHTML()));
            li.insert(" ");
            li.insert(new Element("a", {href: "#", "class": "collection-editor-remove"}).update("&times;"));
            items.insert(li);
        });
    });
});
