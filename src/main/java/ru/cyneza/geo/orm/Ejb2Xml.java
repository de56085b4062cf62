/*
 * Declares an empty class with no fields or methods.
 */
package ru.cyneza.geo.orm;

public class Ejb2Xml {
}
