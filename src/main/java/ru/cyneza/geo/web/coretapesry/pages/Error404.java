package ru.cyneza.geo.web.coretapesry.pages;

/**
 * "ct/error404": the page shown for a missing page or object; the error handler sets the status.
 */
public class Error404 {
}
