/* Transparent PNG backgrounds for Internet Explorer 6, which draws their alpha channel grey:
   each element with a PNG background gets it through the AlphaImageLoader filter instead.
   Other browsers do nothing here. */
(function () {
    if (!/MSIE 6/.test(navigator.userAgent) || !document.body || !document.body.getElementsByTagName) {
        return;
    }
    var elements = document.body.getElementsByTagName('*');
    for (var i = 0; i < elements.length; i++) {
        var element = elements[i];
        var image = element.currentStyle && element.currentStyle.backgroundImage;
        var match = image && image.match(/url\(["']?(.*\.png)["']?\)/i);
        if (match) {
            element.style.backgroundImage = 'none';
            element.style.filter = "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + match[1] +
                "',sizingMethod='scale')";
        }
    }
})();
