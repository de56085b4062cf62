/*
 * Deal kinds of an offer; offers store them by constant name, so renaming a constant breaks rows
 * already stored.
 */
package ru.cyneza.geo.models.market;

public enum OfferType {
    SELL, BUY, RENT, EXCHANGE;
}
