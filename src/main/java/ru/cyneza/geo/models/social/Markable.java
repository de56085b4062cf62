/*
 * Contract for entities carrying a list of Mark objects, a nullable Integer rating, a per-user
 * voted check and a text form.
 */
package ru.cyneza.geo.models.social;

import java.util.List;

import ru.cyneza.geo.models.User;

/**
 * Something users can give marks to.
 */
public interface Markable {

    Long getId();

    List<Mark> getMarks();

    void setMarks(List<Mark> marks);

    Integer getRating();

    boolean isVoted(User user);

    void evaluateRating();

    String getStringRepresentation();
}
