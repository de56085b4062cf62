/*
 * Answers questions about comment threads: how many active comments a thread has, overall or since
 * a date, and which threads belong to a subject. The count queries share ACTIVE_COMMENTS, and the
 * yes/no check is built on the plain count.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.ThemeCommentsDao;
import ru.cyneza.geo.models.comments.ThemeComments;

/**
 * Comment threads and their active comments: those neither rejected nor hidden.
 */
public class ThemeCommentsDaoHibernate extends DaoHibernate<Long, ThemeComments> implements ThemeCommentsDao {

    private static final String ACTIVE_COMMENTS = "select count(c) from OneComment c"
            + " where c.themeComments.id = :themeId and c.rejected = false and c.hidden = false";

    public Class<ThemeComments> getPersitentClass() {
        return ThemeComments.class;
    }

    @Override
    public long getActivCommentCountByThemeId(Long themeId) {
        // The count comes back as some Number, so it is cast to Number and read with longValue
        // rather than cast to Long.
        return ((Number) getEntityManager().createQuery(ACTIVE_COMMENTS)
                .setParameter("themeId", themeId).getSingleResult()).longValue();
    }

    @Override
    public boolean isActivCommentByThemeId(Long themeId) {
        return getActivCommentCountByThemeId(themeId) > 0;
    }

    @Override
    public long getActivCommentCountByThemeIdAfterDate(Long themeId, Date date) {
        // ACTIVE_COMMENTS ends inside its where clause, so appending this and works. The test is
        // strict, so a comment created exactly at date is not counted.
        return ((Number) getEntityManager().createQuery(ACTIVE_COMMENTS + " and c.createdAt > :date")
                .setParameter("themeId", themeId).setParameter("date", date).getSingleResult()).longValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ThemeComments> findBySubjectId(Long subjectId) {
        return getEntityManager().createQuery("from ThemeComments t where t.subjectId = :subjectId order by t.id")
                .setParameter("subjectId", subjectId).getResultList();
    }
}
