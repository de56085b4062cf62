/*
 * Mutable holder for the header HTML, script and stylesheet URLs produced by HeaderUrlGetter
 * implementations.
 */
package ru.cyneza.geo.services.header;

public class HeaderUrls {

    private String urlContent;
    private String jsUrl;
    private String cssUrl;

    /**
     * Arguments come in the order content, script, stylesheet; both getters pass jsUrl before
     * cssUrl.
     */
    public HeaderUrls(String urlContent, String jsUrl, String cssUrl) {
        this.urlContent = urlContent;
        this.jsUrl = jsUrl;
        this.cssUrl = cssUrl;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public String getCssUrl() {
        return cssUrl;
    }

    public void setUrlContent(String urlContent) {
        this.urlContent = urlContent;
    }

    public void setJsUrl(String jsUrl) {
        this.jsUrl = jsUrl;
    }

    public void setCssUrl(String cssUrl) {
        this.cssUrl = cssUrl;
    }

}
