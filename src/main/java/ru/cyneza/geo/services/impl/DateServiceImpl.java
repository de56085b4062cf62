/*
 * Formats a date as a long date plus a short time in the visitor's active locale. When no locale
 * is active for the current request, it falls back to the JVM default locale.
 */
package ru.cyneza.geo.services.impl;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cyneza.geo.services.DateService;
import ru.cyneza.local.ActiveLocale;

public class DateServiceImpl implements DateService {

    private final ActiveLocale activeLocale;

    public DateServiceImpl(ActiveLocale activeLocale) {
        this.activeLocale = activeLocale;
    }

    @Override
    public String getFullDateAndTime(Date date) {
        Locale locale = activeLocale.get() == null ? Locale.getDefault() : activeLocale.get();
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale).format(date);
    }
}
