package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.comments.ThemeComments;

/**
 * ДАО для обработки обсуждений к комментарию.
 */
public interface ThemeCommentsDao extends com.googlecode.daosupport.dao.Dao<Long, ThemeComments> {

    /**
     * Возвращает количество комментариев в обсуждении
     *
     * @param themeId ид-р обсуждения.
     * @return количество комментариев
     */
    public long getActivCommentCountByThemeId(Long themeId);

    /**
     * Проверяет наличие активных(новых) комментариев в обсуждении
     *
     * @param themeId ид-р обсуждения.
     * @return ДА - если имеются новые комментарии.
     */
    public boolean isActivCommentByThemeId(Long themeId);

    /**
     * Возвращает количеств активных комментариев после заданной даты.
     * @param date, раньше которой не учитываем комментарии.
     * @param themeId ид-р обсуждения.
     * @return количество комментариев
     */
    public long getActivCommentCountByThemeIdAfterDate(Long themeId, Date date);

    /**
     * Возвращает список активных для переданного коммента.
     *
     * @param commentId - идешник комментария.
     * @return список активных тем.
     */
    List<ThemeComments> findBySubjectId(Long commentId);

}
