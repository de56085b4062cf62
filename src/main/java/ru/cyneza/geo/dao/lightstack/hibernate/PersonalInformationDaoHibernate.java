/*
 * Reads PersonalInformation records through JPA: those flagged as changed, and the record of a
 * given person.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.PersonalInformationDao;
import ru.cyneza.geo.models.personalinfo.PersonalInformation;

public class PersonalInformationDaoHibernate extends DaoHibernate<Long, PersonalInformation> implements PersonalInformationDao {


    public Class<PersonalInformation> getPersitentClass() {
        return PersonalInformation.class;
    }

    @Override
    public List<PersonalInformation> getRecordsWithChanges() {
        // Returns records with hasChanges set, newest first.
        return this.getEntityManager().createQuery("from PersonalInformation where hasChanges=true order by createdAt desc").getResultList();
    }

    @Override
    public PersonalInformation getByPersonId(long personId) {
        // Looks up the single record whose person has the given id, or null if there is none.
        return (PersonalInformation) firstOrNullCheck(this.getEntityManager().createQuery("from PersonalInformation where person.id=:personId")
                .setParameter("personId", personId).getResultList());
    }
}
