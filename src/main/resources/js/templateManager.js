// Templates of the page's scripts: <script type="text/template" id="..."> elements compiled once
// with underscore's _.template.
var templateManager = (function () {
    var compiled = {};
    return {
        render: function (id, data) {
            if (!compiled[id]) {
                compiled[id] = _.template(document.getElementById(id).innerHTML);
            }
            return compiled[id](data);
        },
        add: function (id, text) {
            compiled[id] = _.template(text);
        }
    };
})();
