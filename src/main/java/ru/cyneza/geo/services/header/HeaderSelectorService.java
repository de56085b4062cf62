/*
 * Hands out header widget URLs by delegating each call to the getter stored at construction, which
 * is the HeaderUrlGetterNew instance.
 */
package ru.cyneza.geo.services.header;

public class HeaderSelectorService {

    private HeaderUrlGetter headerUrlGetter;

    public HeaderSelectorService(HeaderUrlGetterNew newHeaderGetter, HeaderUrlGetterOld oldHeaderGetter) {
        headerUrlGetter = newHeaderGetter;
    }

    public HeaderUrls getHeaderUrls() {
        return headerUrlGetter.get();
    }

}
