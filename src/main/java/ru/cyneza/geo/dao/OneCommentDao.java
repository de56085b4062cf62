package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.comments.OneComment;

/**
 * Extends the project's own Dao, not the daosupport Dao with a Long key that most other interfaces
 * here extend.
 */
public interface OneCommentDao extends Dao<OneComment> {

    /**
     * Возвращает общее количество комментариев.
     *
     * @return количество комментариев
     */
    int allCount();

    /**
     * Возвращает количество всех комментариев к абстрактным организациям филиала.
     *
     * @param branch филиал.
     */
    int getOrganizationResponseCountInBranch(RSBranch branch);

    /**
     * Возвращает все комментарии к абстрактным организациям филиала.
     *
     * @param branch филиал.
     * @param page номер страницы, необходим для выставления смещения результатов.
     * @param size размер результата.
     *
     * @return все комментарии
     */
    List<OneComment> getOrganizationResponseInBranch(RSBranch branch, int page, int size);

    /**
     * Возвращает количество комментариев для новостей с флагом isCommentWriteEnabled равным true.
     *
     * @param branch филиал
     * @return количество комментариев
     */
    int getOrganizationNewsCommentsCountInBranch(RSBranch branch);

    /**
     * Возвращает количество комментариев для фильмов.
     *
     * @return количество комментариев
     */
    int getCountCommentsInFilms();

    /**
     * Возвращает комментарии для новостей с флагом isCommentWriteEnabled равным true.
     *
     * @param branch филиал
     * @param page номер страницы, необходим для выставления смещения результатов.
     * @param size размер результата.
     * @return комментарии для новостей
     */
    List<OneComment> getOrganizationNewsCommentsInBranch(RSBranch branch, int page, int size);

    /**
     * Возвращает комментарии для фильмов.
     *
     * @param page номер страницы, необходим для выставления смещения результатов.
     * @param size размер результата.
     *
     * @return комментарии
     */
    List<OneComment> getCommentsInFilms(int page, int size);

    /**
     * Возвращает количество комментариев к другим мероприятиям определенного филиала.
     *
     * @param branch филиал
     * @return количество комментариев
     */
    int getCountCommentsInOtherEvent(RSBranch branch);

    /**
     * Возвращает комментарии к другим мероприятиям определенного филиала.
     *
     * @param branch филиал
     * @param page номер страницы, необходим для выставления смещения результатов.
     * @param size размер результата.
     * @return комментарии
     */
    List<OneComment> getCommentsInOtherEvent(RSBranch branch, int page, int size);

    /**
     * Возвращает количество комментариев к новостям идентфией.
     *
     * @return количество комментариев к новостям идентфией.
     */

    int getTidingCommentsCount();

    /**
     * Возвращает комментарии к новостям идентфией.
     *
     * @param page номер страницы, необходим для выставления смещения результатов.
     * @param size размер результата.
     *
     * @return Возвращает список комментариев к новостям идентфией.
     */
    List<OneComment> getTidingComments(int page, int size);

    /**
     * Возвращает количество комментариев к фотографиям мероприятий для переданного филиала.
     *
     * @param rsbranch филиал.
     *
     * @return количество комментариев к фотографиям мероприятий для переданного филиала.
     */
    int getCountCommentsInOtherEventPhotos(RSBranch rsbranch);

    /**
     * Unlike the other paged methods here, page and size are long. As in the other methods, page
     * is a page number, not a row offset. The matching total is
     * getCountCommentsInOtherEventPhotos, which takes the same branch.
     */
    List<OneComment> getCommentsInOtherEventPhotos(RSBranch branch, long page, long size);

    /**
     * Takes the user id boxed as Long and returns an int; it is the only method here that acts on
     * a user and not on a branch or on all comments.
     */
    int unlockCommentForUnconfirmedUser(Long userId);
}
