/*
 * Two values, MALE and FEMALE, with no fields or behaviour.
 */
package ru.cyneza.geo.models;

public enum Sex {
    MALE, FEMALE;
}
