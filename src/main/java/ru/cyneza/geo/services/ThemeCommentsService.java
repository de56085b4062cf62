/*
 * Contract returning a subject's comment theme and creating it on first use. One overload also
 * takes an event log type.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.comments.ThemeComments;

/**
 * The comment theme of a subject, created on first use.
 */
public interface ThemeCommentsService {

    ThemeComments getThemeComments(Long subjectId, String url);

    ThemeComments getThemeComments(Long subjectId, String url, EventLogType type);
}
