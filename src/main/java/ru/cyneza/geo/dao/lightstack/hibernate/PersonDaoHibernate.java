/*
 * Reads Person records through JPA and stamps the date a person accepted the user terms.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import ru.cyneza.geo.dao.lightstack.PersonDao;
import ru.cyneza.geo.models.Person;

public class PersonDaoHibernate extends DaoHibernate<Long, Person> implements PersonDao {

    public Class<Person> getPersitentClass() {
        return Person.class;
    }

    @Override
    public Person findByMobilePhone(String mobilePhone) {
        // Returns the first person with that mobile phone, or null. If several share the number,
        // which one comes first depends on database order.
        return (Person) firstOrNull(
        getEntityManager().createQuery(" From Person WHERE  personContact.mobilePhone=:mobilephone")
        .setParameter("mobilephone", mobilePhone).getResultList());
    }

    @Override
    public void setUserTerms(Long personId) {
        // The null check makes the stamp one-time, so repeated calls keep the first database now()
        // value.
        getEntityManager().createNativeQuery("update person set user_terms_date = now() where id = :personId and user_terms_date is null")
                .setParameter("personId", personId).executeUpdate();
    }

}
