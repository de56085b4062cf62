package ru.cyneza.pages;

/**
 * A page or component that translates its texts into the active locale.
 */
public interface LocalizedPage {

    /** The translation of the text, or the text itself when the catalogue has none. */
    String t(String singular);
}
