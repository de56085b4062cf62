/*
 * Deprecated Hibernate-backed DAO for domain-name records that finds them by owning organization
 * or by name, matching names case-insensitively.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.DomenNameDao;
import ru.cyneza.geo.models.organization.DomenName;

@Deprecated
public class DomenNameDaoHibernate extends DaoHibernate<Long, DomenName> implements DomenNameDao{


    public Class<DomenName> getPersitentClass() {
       return DomenName.class;
    }



    @Override
    public DomenName getDomenNameByOrganization(long orgId) {

        // Positional parameter 1 carries the organization id, and firstOrNullCheck reduces the
        // list to one entry.
        return firstOrNullCheck(getEntityManager().createQuery("from DomenName where organization.id=?")
                .setParameter(1, orgId)
                .getResultList());


    }

    @Override
    public DomenName getDomenByName(String name) {
        // A null or empty name returns null without querying.
        if (StringUtils.isEmpty(name)){
            return null;
        }

        // Both sides are lowercased, so Example.RU and example.ru match the same record.
        return firstOrNullCheck(getEntityManager().createQuery("from DomenName where lower(name)=?")
            .setParameter(1, name.toLowerCase())
            .getResultList()   );
    }



    @Override
    public List<DomenName> getDomensByName(String name) {
        // Unlike getDomenByName, this returns every match ordered by name, and returns null rather
        // than an empty list for a null or empty name.
        if (StringUtils.isEmpty(name)){ return null;}
        return getEntityManager().createQuery("from DomenName where lower(name)=? order by name")
                .setParameter(1, name.toLowerCase())
                .getResultList();
    }
}
