/*
 * Declares persistence access for personal-page admin help entries, using only the generic DAO
 * operations.
 */
package ru.cyneza.geo.dao.lightstack;

import com.googlecode.daosupport.dao.Dao;

import ru.cyneza.geo.models.PersonalPageAdminHelp;

public interface PersonalPageAdminHelpDao extends Dao<Long, PersonalPageAdminHelp> {
}
