package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.internal.models.BriefInformationOtherEvent;
import ru.cyneza.geo.dao.internal.models.OtherEventInformation;
import ru.cyneza.geo.playbill.models.OtherEvent;

/**
 * Интерфейс для интеракции с хранилищем других спекталков.
 * 
 *
 */
public interface OtherEventDao extends com.googlecode.daosupport.dao.Dao<Long, OtherEvent> {

	/**
	 * Возвращает <code>OtherEvent</code> по идентификатору города, типу события и дате провидения.
	 * 
	 * @param townId идентификатор города.
	 * @param eventTypeId идентификатор типа события.
	 * @param dtFrom начальная дата в диапозоне.
	 * @param dtTo конечная дата в диапозоне.
	 * @param status статус события.
	 * @param page номер страницы.
	 * @param size размер страницы.
	 * @return список идентификаторов <code>OtherEvent</code>
	 */
	public List<Long> findIdsByTownsIdAndEventTypeAndDate(Long townId, Long eventTypeId, Date dtFrom, Date dtTo, String status, int page, int size);

	/**
	 * Возвращает <code>OtherEvent</code> по идентификатору города и дате прозведения.
	 * @param townId идентификатор города
	 * @param dtFrom начальная дата в диапозоне.
	 * @param dtTo конечная дата в диапозоне.
	 * @param status статус.
	 * @param page номер страницы.
	 * @param size размер страницы.
	 * @return список идентификаторов <code>OtherEvent</code>.
	 */
	List<Long> findIdsByTownIdAndDate(Long townId, Date dtFrom, Date dtTo, String status, int page, int size);

	/**
	 * Возвращает список идешников фотоотчетов.
	 *
	 * @param townId идентификатор города.
	 * @return список идешников фотоотчетов.
	 */
	List<Long> findIdsPhotoReportIds(Long townId, int page, int size);

	/**
	 * Возвращает список фотоотчетов по списку идентификаторов фотоотчетов.
	 *
	 * @param otherEventIds список идентификаторов событий
	 * @return список фотоотчетов
	 */
	List<OtherEventInformation> findByIds(List<Long> otherEventIds);

	/**
	 * Возвращает краткую информацию о мероприятии. 
	 *
	 * @param eventIds Список ид-в <code>OtherEvent</code>
	 * @return короткие описания для событий.
	 */
	List<BriefInformationOtherEvent> findInformationByEventId(List<Long> eventIds);

	/**
	 * Возвращает количество <code>OtherEvent</code> по идентификатору города и дате прозведения.
	 * @param townId идентификатор города
	 * @param dtFrom начальная дата в диапозоне.
	 * @param dtTo конечная дата в диапозоне.
	 * @return количество <code>OtherEvent</code>.
	 */
	Long getCountByTownIdAndEventAndDate(Long townId, Date dtFrom, Date dtTo);

	/**
	 * Возвращает количество <code>OtherEvent</code> по идентификатору города, типу события и дате провидения.
	 * @param townId идентификатор города.
	 * @param eventTypeId идентификатор тип события.
	 * @param dtFrom начальная дата в диапозоне.
	 * @param dtTo конечная дата в диапозоне.
	 * @return количество <code>OtherEvent</code>.
	 */
	Long getCountByTownIdAndEventTypeAndDate(Long townId, Long eventTypeId, Date dtFrom, Date dtTo);

	/**
	 * Возвращает количество <code>PhotoReport</code>
	 * @return количество <code>PhotoReport</code> по идентификатору города.
	 */
	Long getCountWherePhotoReportNotNull(Long townId);

	/**
	 * Paged by page number and size like findIdsByTownIdAndDate, with status passed as a plain
	 * String. The matching total, getCountPhotoReportInMainPage, takes only the town id, so a
	 * status given here does not reach that count.
	 */
	List<Long> findPhotoReportsInMainPage(Long townId, String status, int page, int size);

	/**
	 * Total of main-page photo reports in a town. It has no status parameter, unlike
	 * findPhotoReportsInMainPage, so callers paging that list get a count that ignores status.
	 */
	Long getCountPhotoReportInMainPage(Long townId);
}
