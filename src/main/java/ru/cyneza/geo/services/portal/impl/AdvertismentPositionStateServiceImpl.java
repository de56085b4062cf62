/*
 * Answers whether an organization has an active admin-comment advertising position. It passes the
 * DAO the organization's id, the AdminCommentPosition class and the current time.
 */
package ru.cyneza.geo.services.portal.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.Date;

import ru.cyneza.geo.dao.AdvertismentOrderDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.advertisment.position.AdminCommentPosition;
import ru.cyneza.geo.services.portal.AdvertismentPositionStateService;

public class AdvertismentPositionStateServiceImpl implements AdvertismentPositionStateService {

    private final DaoManager daoManager;

    public AdvertismentPositionStateServiceImpl(DaoManager daoManager){
        this.daoManager = daoManager;
    }

    @Override
    public boolean hasActivAdminCommentPosition(Organization organization) {
        // new Date() makes "active" mean active at the moment of this call.
        return daoManager.<AdvertismentOrderDao>getDao(AdvertismentOrderDao.class)
                .hasActiveAdvertismentPosition(organization.getId(), AdminCommentPosition.class, new Date());
    }
}
