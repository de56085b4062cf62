package ru.cyneza.geo.web.coretapesry.pages;

/**
 * "ct/error": the page shown for an internal error; the error handler sets the status.
 */
public class Error {
}
