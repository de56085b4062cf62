/*
 * Binds PersonalPageAdminHelp entities to the generic DaoHibernate base, adding no queries beyond
 * the entity class it returns.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.lightstack.PersonalPageAdminHelpDao;
import ru.cyneza.geo.models.PersonalPageAdminHelp;

public class PersonalPageAdminHelpDaoHibernate extends DaoHibernate<Long, PersonalPageAdminHelp> implements PersonalPageAdminHelpDao {

    public Class<PersonalPageAdminHelp> getPersitentClass() {
        return PersonalPageAdminHelp.class;
    }
}
