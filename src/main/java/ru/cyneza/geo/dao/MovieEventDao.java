package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.internal.models.InformationMovieEvent;
import ru.cyneza.geo.dao.internal.models.InformationMovieShedule;
import ru.cyneza.geo.dao.internal.models.MovieEventInformation;
import ru.cyneza.geo.playbill.models.MovieEvent;

/**
 * Интерфейс для интеракции с хранилищем кино.
 * 
 *
 */
public interface MovieEventDao extends com.googlecode.daosupport.dao.Dao<Long, MovieEvent> {

    /**
     * Возвращает идешники фильмов для города и диапозона дат.
     * 
     * @param townId - идентификатор города.
     * @param from - начало диапозона дат.
     * @param to - конец диапозона дат.
     * @return список идентификаторов фильмов.
     */
    List<Long> findMoviesId(Long townId, Date from, Date to, int limit, int offset);

    /**
     * Возвращает информацию по фильмам в городе. 
     * 
     * @param movieIds - идентификаторы фильмов.
     * @param townId - идентификатор города.
     * @param from - начало диапозона дат.
     * @param to - конец диапозона дат.
     * @return список информации по мероприятиям в городе.
     */
    List<MovieEventInformation> findMovieEventInformationsByIds(List<Long> movieIds, Long townId, Date from, Date to);

    /**
     * Возвращает количество кино-мероприятий публикуемых в городе в данный диапозон дат.
     * 
     * @param townId идентификатор города.
     * @param from - начало диапозона дат.
     * @param to - конец диапозона дат.
     * @return количество фильмов.
     */
    long countByTownIdAndDate(Long townId, Date from, Date to);

    /**
     * Возвращает расширенную информацию о мероприятии.
     *
     * @param eventId - идентификатор мероприятия в городе.
     * @return рассширенная информация о мероприятии.
     */
    InformationMovieEvent findDetailedInformationById(Long eventId);

    /**
     * Возвращает информацию по фильмам которые скоро выйдут в массовый прокат.
     *
     * @param day день.
     * @param limit число необходимых данных.
     * @param offset смещение.
     * @return информация по фильмам которые скоро выйдут в массовый прокат.
     */
    List<MovieEventInformation> findCommingSoonMovieEvents(Date day, Long townId, int limit, int offset);

    /**
     * Возвращает количество фильмов которые скоро выйдут в массовый прокат.
     *
     * @param day день.
     * @return количество фильмов которые скоро выйдут в массовый прокат.
     */
    int countCommingSoonMovieEvent(Date day);

    /**
     * Возвращает сеансы мероприятий.
     *
     * @param movieId идентификаторы мероприятий.
     * @param townId айди города.
     * @param from начальная дата.
     * @param to конечная дата.
     * @return сеансы мероприятий.
     */
    List<InformationMovieShedule> findMovieSessionByMovieIds(List<Long> movieId, Date from, Date to, Long townId);

    /**
     * Возвращает все время показа мероприятия.
     *
     * @param townId айди города.
     * @param from начальная дата.
     * @param to конечная дата.
     * @param movieId идентификатор мероприятия.
     * @return все время показа мероприятия.
     */
    List<InformationMovieShedule> findAllMovieSession(Long townId, Date from, Date to, Long movieId);
}
