package ru.cyneza.geo.services;

/**
 * Telephone numbers in the form people read them. The call-centre editor takes the service; it
 * calls none of it yet, so it has no members.
 */
public interface HumanizeTelephoneService {
}
