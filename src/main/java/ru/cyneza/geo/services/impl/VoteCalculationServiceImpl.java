/*
 * Recomputes a subject's rating as the sum of its stored vote values. Calls for the same subject
 * are serialized on a lock object obtained from SynchronizationByIdHelper. Each call opens its own
 * DaoManager from the creator and reloads the subject by real class and id, so the sum is taken
 * over the stored votes and not over the in-memory list of the instance passed in. The new rating
 * is set on the reloaded subject and committed, and the DaoManager is closed whatever happens.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerCreator;
import com.googlecode.lightstack.log.LoggerFactory;

import org.slf4j.Logger;

import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.models.social2.Vote;
import ru.cyneza.geo.services.VoteCalculationService;
import ru.cyneza.geo.utils.SynchronizationByIdHelper;

public class VoteCalculationServiceImpl implements VoteCalculationService
{
    private static final Logger logger = LoggerFactory.make();
    private DaoManagerCreator daoManagerCreator;

    public VoteCalculationServiceImpl(DaoManagerCreator daoManagerCreator)
    {
        this.daoManagerCreator = daoManagerCreator;
    }

    @Override
    public int calculateRating(Votable<?> subject)
    {
        // Only callers that get the same lock object wait for each other; other subjects are rated
        // in parallel.
        Object lock = SynchronizationByIdHelper.createLock(subject);
        logger.trace("Start with lock = {}", lock);
        synchronized (lock)
        {
            DaoManager daoManager = getDaoManagerCreator().createDaoManager();
            daoManager.begin();
            try
            {
                logger.trace("In proceess, lock = {}", lock);
                // The parameter is replaced by the reloaded entity, so the votes summed and the
                // rating written both belong to this DaoManager's session.
                subject = daoManager.getGenericDao().findById((Class<Votable>)subject.getRealClass(), subject.getId());

                int rating = 0;

                // Votes of +1, +1 and -1 give a rating of 1; a subject with no votes gets 0.
                for (Vote vote : subject.getVotes())
                {
                    rating += vote.getValue();
                }

                subject.setRating(rating);

                daoManager.commit();
                logger.trace("End proceess, lock = {}", lock);
                return rating;
            }
            finally
            {
                // Runs after a normal commit and after any exception alike, so no DaoManager
                // outlives the call.
                daoManager.close();
            }
        }
    }

    public void setDaoManagerCreator(DaoManagerCreator daoManagerCreator)
    {
        this.daoManagerCreator = daoManagerCreator;
    }

    public DaoManagerCreator getDaoManagerCreator()
    {
        return daoManagerCreator;
    }
}
