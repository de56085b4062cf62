// The call-centre organization editor: town -> street -> building chosen with autocompletion,
// checked when typed in full, created on demand; the map point checked against the building;
// tags picked from suggestions into the JSON of the "tagsList" field.
document.observe("dom:loaded", function () {
    var root = $("organizationEdit");
    if (!root) {
        return;
    }
    var data = function (name) { return root.readAttribute("data-" + name); };
    var town = $("townName"), street = $("streetName"), building = $("buildingName");
    var buildingId = root.down(".building-id"), tagsList = root.down(".tags-list");
    var say = function (text) { $("addressMessage").update((text || "").escapeHTML()); };
    var ask = function (url, params, done) {
        new Ajax.Request(url, {method: "get", parameters: params, onSuccess: function (r) { done(r.responseJSON || r.responseText.evalJSON()); }});
    };
    var id = function (input) { var v = input.readAttribute("data-id"); return v === "null" ? null : v; };
    var setId = function (input, value) { input.writeAttribute("data-id", value === null || value === undefined ? "null" : value); };

    zapa.mapAutocomplete(town, data("towns-url"), {}, function (item) { setId(town, item.itemId); });
    zapa.mapAutocomplete(street, data("streets-url"), function () { return {townId: id(town)}; },
        function (item) { setId(street, item.itemId); });
    zapa.mapAutocomplete(building, data("buildings-url"), function () { return {streetId: id(street)}; },
        function (item) { buildingId.value = item.itemId; });

    var check = function (input, url, params, found) {
        input.observe("change", function () {
            ask(url, Object.extend({query: input.value, requestId: new Date().getTime()}, params()), function (answer) {
                say(answer.errormessage);
                found(answer.id === undefined ? null : answer.id);
            });
        });
    };
    check(town, data("check-town-url"), function () { return {}; }, function (v) { setId(town, v); });
    check(street, data("check-street-url"), function () { return {townId: id(town)}; }, function (v) { setId(street, v); });
    check(building, data("check-building-url"), function () { return {streetId: id(street)}; },
        function (v) { buildingId.value = v === null ? "" : v; });

    $("townCreate").observe("click", function () {
        ask(data("new-town-url"), {townName: town.value}, function (a) { say(a.message); if (a.townId) { setId(town, a.townId); } });
    });
    $("streetCreate").observe("click", function () {
        ask(data("new-street-url"), {town_id: id(town), streetName: street.value},
            function (a) { say(a.message); if (a.streetId) { setId(street, a.streetId); } });
    });
    $("buildingCreate").observe("click", function () {
        ask(data("new-building-url"), {streetId: id(street), buildingName: building.value}, function (a) {
            say(a.message);
            if (a.buildingId) { buildingId.value = a.buildingId; }
        });
    });

    var lat = $("lat"), lng = $("lng");
    var hitTest = function () {
        if (lat.value && lng.value && buildingId.value) {
            ask(data("hit-url"), {lat: lat.value, lng: lng.value, buildingId: buildingId.value}, function (a) {
                $("hitMessage").update(a.hitInBuilding ? "" : "&#9888;");
            });
        }
    };
    lat.observe("change", hitTest);
    lng.observe("change", hitTest);
    $("buildingLocation").observe("click", function () {
        ask(data("location-url"), {buildingId: buildingId.value}, function (a) {
            if (a.location) { lat.value = a.location.lat; lng.value = a.location.lng; }
        });
    });

    var tags = function () { return tagsList.value ? tagsList.value.evalJSON() : []; };
    var showTags = function (list) {
        tagsList.value = Object.toJSON(list);
        $("tagsSelected").update(list.map(function (t) {
            return '<li data-id="' + t.id + '">' + String(t.name).escapeHTML() + "</li>";
        }).join(""));
        ask(data("possible-tags-url"), {tagsIds: list.pluck("id"), currentRSBranchId: data("branch-id")}, function (a) {
            $("possibleTags").update(a.tags.map(function (t) {
                return '<li data-id="' + t.id + '">' + String(t.name).escapeHTML() + "</li>";
            }).join(""));
        });
    };
    var addTag = function (tagId, name) {
        var list = tags();
        if (!list.any(function (t) { return String(t.id) === String(tagId); }) && list.length < parseInt(data("max-tags"), 10)) {
            list.push({id: tagId, name: name});
            showTags(list);
        }
    };
    zapa.mapAutocomplete($("tagQuery"), data("tags-url"), function () { return {currentRSBranchId: data("branch-id")}; },
        function (item) { addTag(item.itemId, item.completeText); });
    $("possibleTags").observe("click", function (e) {
        var li = e.findElement("li");
        if (li) { addTag(li.readAttribute("data-id"), li.innerHTML.unescapeHTML()); }
    });
    $("tagsSelected").observe("click", function (e) {
        var li = e.findElement("li");
        if (li) { showTags(tags().reject(function (t) { return String(t.id) === li.readAttribute("data-id"); })); }
    });
});
