/*
 * Two marital states, SINGLE and MARRIED, with no fields or behaviour.
 */
package ru.cyneza.geo.models;

public enum FamilyStatus {
    SINGLE, MARRIED;
}
