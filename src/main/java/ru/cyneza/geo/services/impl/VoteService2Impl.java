/*
 * Records up and down votes on votable subjects and returns the recomputed rating. voteUp and
 * voteDown call vote with +1 and -1. vote builds a vote of the subject's own vote class, saves and
 * commits it through the injected DaoManager, and then asks VoteCalculationService for the new
 * total. The fields can be passed to the full constructor, or set through the setters after the
 * no-argument constructor.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;
import com.googlecode.lightstack.rules.Checker;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.models.social2.Vote;
import ru.cyneza.geo.services.VoteCalculationService;
import ru.cyneza.geo.services.VoteService2;
import ru.cyneza.utils.ReflectionUtils;

public class VoteService2Impl implements VoteService2
{
    private DaoManager daoManager;
    private VoteCalculationService voteCalculationService;
    private Checker checker;

    public VoteService2Impl()
    {
    }

    public VoteService2Impl(DaoManager daoManager, VoteCalculationService voteCalculationService, Checker checker)
    {
        this.daoManager = daoManager;
        this.voteCalculationService = voteCalculationService;
        this.checker = checker;

    }

    @Override
    @Transactional(nested=false)
    public int voteUp(Votable<?> subject, User user)
    {
        // Each call adds one new vote of +1; nothing here checks whether this user has voted on
        // the subject before.
        return vote(subject, user, 1);
    }

    @Override
    @Transactional(nested=false)
    public int voteDown(Votable<?> subject, User user)
    {
        return vote(subject, user, -1);
    }

    @Override
    public int vote(Votable<?> subject, User user, int power)
    {
        // Reflection creates an instance of whatever vote class the subject reports, so each
        // votable type keeps its votes in its own entity class.
        Vote vote = ReflectionUtils.newInstance(subject.getVoteClass());
        vote.setSubject(subject);
        vote.setUser(user);
        vote.setValue(power);

        // Keeps the caller's in-memory subject in step with the saved vote.
        subject.getVotes().add(vote);

        getDaoManager().begin();
        getDaoManager().getGenericDao().save(vote);
        // The vote is committed before the recount because calculateRating reloads the subject
        // through its own DaoManager.
        getDaoManager().commit();

        // The returned rating is the sum that calculateRating stores, not a count kept here.
        return getVoteCalculationService().calculateRating(subject);
    }

    public void setDaoManager(DaoManager daoManager)
    {
        this.daoManager = daoManager;
    }

    public DaoManager getDaoManager()
    {
        return daoManager;
    }

    public void setVoteCalculationService(VoteCalculationService voteCalculationService)
    {
        this.voteCalculationService = voteCalculationService;
    }

    public VoteCalculationService getVoteCalculationService()
    {
        return voteCalculationService;
    }

    public void setChecker(Checker checker)
    {
        this.checker = checker;
    }

    public Checker getChecker()
    {
        return checker;
    }
}
