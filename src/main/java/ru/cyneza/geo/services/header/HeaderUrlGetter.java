/*
 * Common contract for sources that build the header HTML, script and stylesheet URLs.
 */
package ru.cyneza.geo.services.header;

public interface HeaderUrlGetter {

    HeaderUrls get();

}
