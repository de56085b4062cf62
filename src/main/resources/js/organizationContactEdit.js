// Contacts of the call-centre editor: one row per contact (type, town code, value, comment, mask),
// kept as JSON in the "contactsList" field; the town of a phone is picked by name or phone code.
document.observe("dom:loaded", function () {
    var root = $("organizationContactEdit");
    if (!root) {
        return;
    }
    var field = root.down(".contacts-list");
    var editor = root.down(".contacts-editor");
    var types = ["PSTNPhoneContact", "MobilePhoneContact", "FaxContact", "SipPhoneContact", "EmailContact",
        "WebPageContact", "SkypeContact", "JabberContact", "ICQContact"];
    var masks = root.select(".masks li").map(function (li) {
        return {id: li.readAttribute("data-id"), regex: li.readAttribute("data-regex")};
    });
    templateManager.add("contactRow",
        '<div class="contact" data-index="<%= index %>"><select class="type"><% _.each(types, function (t) { %>' +
        '<option<%= t === c.type ? " selected" : "" %>><%- t %></option><% }); %></select>' +
        '<input class="town" placeholder="код" value="<%- c.townCode || "" %>"/>' +
        '<input class="value" value="<%- c.value || "" %>"/><input class="comment" value="<%- c.comment || "" %>"/>' +
        '<select class="mask"><option value=""></option><% _.each(masks, function (m) { %>' +
        '<option value="<%- m.id %>"<%= String(m.id) === String(c.maskId) ? " selected" : "" %>><%- m.regex %></option><% }); %>' +
        '</select><button type="button" class="remove">&times;</button></div>');
    var contacts = (field.value ? field.value.replace(/\\"/g, '"').evalJSON() : []);
    // Prototype's own serializer: with its Array#toJSON, JSON.stringify would give the array as a string.
    var save = function () { field.value = Object.toJSON(contacts).replace(/"/g, '\\"'); };
    var draw = function () {
        editor.update(contacts.map(function (c, index) {
            return templateManager.render("contactRow", {c: c, index: index, types: types, masks: masks});
        }).join("") + '<button type="button" class="add">+</button>');
        save();
    };
    editor.observe("change", function (e) {
        var row = e.findElement(".contact");
        if (!row) {
            return;
        }
        var c = contacts[parseInt(row.readAttribute("data-index"), 10)];
        c.type = row.down(".type").value;
        c.value = row.down(".value").value;
        c.comment = row.down(".comment").value;
        c.maskId = row.down(".mask").value || null;
        if (e.element().hasClassName("town")) {
            new Ajax.Request(root.readAttribute("data-select-town-url"), {method: "get",
                parameters: {query: e.element().value}, onSuccess: function (r) {
                    var towns = (r.responseJSON || r.responseText.evalJSON()).towns;
                    c.townId = towns.length === 1 ? towns[0].id : null;
                    c.townCode = towns.length === 1 ? towns[0].code : "";
                    save();
                }});
        }
        save();
    });
    editor.observe("click", function (e) {
        if (e.element().hasClassName("add")) {
            contacts.push({type: types[0], value: "", comment: ""});
            draw();
        } else if (e.element().hasClassName("remove")) {
            contacts.splice(parseInt(e.findElement(".contact").readAttribute("data-index"), 10), 1);
            draw();
        }
    });
    draw();
});
