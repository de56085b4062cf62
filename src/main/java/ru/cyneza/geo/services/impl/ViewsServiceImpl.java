/*
 * Counts views of viewable subjects and records which logged-in users have viewed them. view saves
 * one UserView per user and subject pair, then raises the subject's view counter unless this
 * session already viewed it recently. The set of recently viewed subject ids is kept in the local
 * session under "subject_view" and is created on first use. removeAllViews deletes the per-user
 * records and resets the counter to zero.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.filter.DefaultFilter;

import java.util.List;
import java.util.Set;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.internal.statistic.SessionStatisticRecord;
import ru.cyneza.geo.models.social.UserView;
import ru.cyneza.geo.models.social.Viewable;
import ru.cyneza.geo.services.session.LocalSessionDispatcher;
import ru.cyneza.utils.ReflectionUtils;

public class ViewsServiceImpl implements ViewsService
{
    private static final String KEY = "subject_view";
    /**
     * Six hours in milliseconds: a session counts the same subject again only once this much time
     * has passed since it was last counted.
     */
    private static final long TIME_UPDATE_STATS = 21600000L;
    private final DaoManager daoManager;
    private final LocalSessionDispatcher localSessionDispatcher;

    public ViewsServiceImpl(DaoManager daoManager, LocalSessionDispatcher localSessionDispatcher)
    {
        this.daoManager = daoManager;
        this.localSessionDispatcher = localSessionDispatcher;
    }

    @Override
    public long view(Viewable<?> subject, User user)
    {
        // The user record and the counter change are committed together at the end of this method.
        daoManager.begin();

        // Anonymous views skip the per-user record and only affect the counter.
        if (user != null)
        {
            List<?> userViews = daoManager.getGenericDao().findAll(subject.getUserViewClass(), new DefaultFilter().eq("user", user).eq("subject", subject));

            // A user who already has a record for this subject gets no second one, so the records
            // list distinct viewers.
            if (userViews.isEmpty())
            {
                UserView userView = ReflectionUtils.newInstance(subject.getUserViewClass());
                userView.setSubject(subject);
                userView.setUser(user);

                daoManager.getGenericDao().save(userView);
            }
        }

        // The subject id must be a Long here, because it is cast before the session check.
        if (!this.isViewedSubject((Long) subject.getId()))
            subject.setViewsCount(subject.getViewsCount() + 1);
        daoManager.commit();
        return subject.getViewsCount();
    }

    private Set<SessionStatisticRecord> getRatedSet()
    {
        // Passes null as the default, so a session that has no set yet gets a new empty one,
        // stored back so that later calls in the same session share it.
        Set<SessionStatisticRecord> set = localSessionDispatcher.getAttribute(KEY, null);
        if (set == null)
        {
            set = CollectionFactory.newSet();
            localSessionDispatcher.setAttribute(KEY, set);
        }
        return set;
    }

    private boolean isViewedSubject(Long subjectid)
    {
        Set<SessionStatisticRecord> ratedSet = getRatedSet();
        for (SessionStatisticRecord value : ratedSet)
        {
            // Linear scan for the id. With views at 0 h, 1 h and 7 h, the first counts, the second
            // does not, and the third counts and restarts the six-hour window from 7 h.
            if (value.getId().equals(subjectid))
            {
                long timeMillis = System.currentTimeMillis();
                if (timeMillis - value.getTime() > TIME_UPDATE_STATS)
                {
                    value.setTime(timeMillis);
                    return false;
                }
                return true;
            }
        }
        // First view of this subject in the session: remember it and let it count.
        ratedSet.add(new SessionStatisticRecord(subjectid, System.currentTimeMillis()));
        return false;
    }

    @Override
    public List<? extends UserView> getAllViews(Viewable<?> subject)
    {
        return daoManager.getGenericDao().findAll(subject.getUserViewClass(), new DefaultFilter().eq("subject", subject));
    }

    public DaoManager getDaoManager()
    {
        return daoManager;
    }

    @Override
    public void removeAllViews(Viewable<?> subject)
    {
        // Calls no begin or commit itself.
        for (UserView view : getAllViews(subject))
        {
            getDaoManager().getGenericDao().remove(view);
        }
        subject.setViewsCount(0L);
    }

}
