/*
 * Finds or creates the single comment thread record for a subject id. getThemeComments asks the
 * DAO for records by subject and returns the first one, or creates and saves a new one when there
 * are none. The lookup and the creation both run under one static lock, so two callers for the
 * same new subject cannot both see an empty list and both save.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.List;

import ru.cyneza.geo.dao.ThemeCommentsDao;
import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.comments.ThemeComments;
import ru.cyneza.geo.services.ThemeCommentsService;

public class ThemeCommentsServiceImpl implements ThemeCommentsService
{
    private final DaoManager daoManager;
    /**
     * Static, so the lock is shared by every instance of this service.
     */
    private static volatile Object mutex = new Object();

    public ThemeCommentsServiceImpl(DaoManager daoManager)
    {
        this.daoManager = daoManager;
    }


    @Override
    public ThemeComments getThemeComments(Long subjectId, String url)
    {
        // Passes a null type, so a thread created this way never has canType set.
        return getThemeComments(subjectId, url, null);
    }

    @Override
    public ThemeComments getThemeComments(Long subjectId, String url, EventLogType type)
    {
        // A null subject id returns null without touching the database.
        if (subjectId != null)
        {
            // creatThemeComments takes this same monitor again from inside it; Java monitors are
            // reentrant, so the nested lock does not block.
            synchronized (mutex)
            {
                ThemeComments themeComments = null;
                List<ThemeComments> list = daoManager.<ThemeCommentsDao>getDao(ThemeCommentsDao.class).findBySubjectId(subjectId);
                if (list.isEmpty())
                    themeComments = creatThemeComments(subjectId, url, type);
                else
                    themeComments = list.get(0);
                return themeComments;
            }
        }
        return null;
    }

    private ThemeComments creatThemeComments(Long subjectId, String url, EventLogType type)
    {
        // The mutex is static, so saves from all instances run one at a time; the lookup in
        // getThemeComments runs under this same lock.
        synchronized (mutex)
        {
            ThemeComments result = ThemeComments.getInstance(subjectId);
            // Only organization comments get canType set to true; every other type leaves the new
            // record's default.
            if (EventLogType.ORGANIZATION_COMMENT.equals(type))
                result.setCanType(true);
            result.setUrl(url);
            daoManager.begin();
            daoManager.getGenericDao().save(result);
            daoManager.commit();
            return result;
        }
    }

}
