/*
 * Room counts, with every count above three folded into FOUR_AND_MORE.
 */
package ru.cyneza.geo.models.estate;

public enum RoomType {
    ONE, TWO, THREE, FOUR_AND_MORE;
}
