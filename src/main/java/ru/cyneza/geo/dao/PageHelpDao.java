package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.PageHelp;

/**
 * DAO of the help texts of pages.
 */
public interface PageHelpDao extends Dao<PageHelp> {
}
