/*
 * Three currency codes: Russian rouble, US dollar and euro.
 */
package ru.cyneza.geo.models.estate;

public enum Currency {
    RUB, USD, EUR;
}
