/*
 * Three tones a comment can carry: positive, neutral or negative.
 */
package ru.cyneza.geo.models.comments;

public enum CommentType {
    POSITIVE, NEUTRAL, NEGATIVE;
}
