/*
 * Serves cinema listings for a branch: paged movie ids with screenings in a date window, their
 * total, brief summaries, full detail for one movie, upcoming releases and session times. Summary
 * lists are built in two steps. MovieEvent entities are fetched, a native aggregate query over
 * movieshedule runs for the same ids and branch, and UnionEventHelper merges the two lists; both
 * queries sort by movie id ascending. A missing start date defaults to now and a missing end date
 * to the constant set once in the static block. Id lists are joined straight into the SQL text.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.MovieEventDao;
import ru.cyneza.geo.dao.internal.InformationMovieEventResultTransformer;
import ru.cyneza.geo.dao.internal.InformationOfFilmSessionResultTransformer;
import ru.cyneza.geo.dao.internal.MovieEventBriefInformationResultTransformer;
import ru.cyneza.geo.dao.internal.models.BriefInformationMovieEvent;
import ru.cyneza.geo.dao.internal.models.InformationMovieEvent;
import ru.cyneza.geo.dao.internal.models.InformationMovieShedule;
import ru.cyneza.geo.dao.internal.models.MovieEventInformation;
import ru.cyneza.geo.dao.utils.helper.CollectionHelper;
import ru.cyneza.geo.dao.utils.helper.UnionEventHelper;
import ru.cyneza.geo.playbill.models.MovieEvent;

public class MovieEventDaoHibernate extends DaoHibernate<Long, MovieEvent> implements MovieEventDao {

	// Fallback end date used when none is given: 100 years from class load
	private static final Date THOUSAND_YEARS;

	static {
		// Computed once at class load, so this bound stays fixed for the life of the JVM instead
		// of moving with the clock.
		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.YEAR, 100);
		THOUSAND_YEARS = cl.getTime();
	}

	public Class<MovieEvent> getPersitentClass() {
		return MovieEvent.class;
	}

	public List<MovieEventInformation> findMovieEventInformationsByIds(List<Long> movieIds, Long branchId,
			Date dateStart, Date dateEnd) {
		// The early return avoids building "in ()", which is not valid SQL. It also saves both
		// queries when there is nothing to look up.
		if (movieIds.isEmpty())
			return Collections.emptyList();
		List<BriefInformationMovieEvent> timeInformation = findBriefInformationMovieEventByMovieIdAndTownsId(movieIds,
				branchId);
		// The entities come back ordered by id, the same order the brief-information query uses.
		List<MovieEvent> movies = byIds(movieIds);
		return UnionEventHelper.createMovieEventInformation(movies, timeInformation);

	}

	/**
	 * Finds movies with the given ids, ordered by id.
	 */
	private List<MovieEvent> byIds(List<Long> id) {
		// Ids are joined with commas, so [3, 7] becomes "in (3,7)". An empty list would produce
		// "in ()", which is why every caller here checks for emptiness first.
		return getEntityManager().createQuery(
				new StringBuilder().append("select movie from MovieEvent movie where movie.id in (")
						.append(StringUtils.join(id, ",")).append(") ").append(" order by movie.id asc").toString())
				.getResultList();
	}

	public List<Long> findMoviesId(Long branchId, Date dateStart, Date dateEnd, int offset, int limit) {
		if (dateStart == null)
			dateStart = new Date();
		if (dateEnd == null)
			dateEnd = THOUSAND_YEARS;
		// The subquery keeps a schedule that overlaps the window. Example: for a window of days
		// 10–20, a run of days 1–15 matches because dateStart lies inside it, and a run of days
		// 15–30 matches because startat lies inside the window, but a run of days 1–5 does not.
		// Branch membership goes through cinema, organization and abstractorganization.branch_id.
		// Offset and limit apply after distinct and the order by movie id, so pages are stable.
		return CollectionHelper.toLongList(getEntityManager()
				.createNativeQuery(
						"select distinct m.movie_id "
								+ "from (select distinct movie_id, cinema_id from movieshedule "
								+ "  where :dateStart between startat and endat or "
								+ "    endat between :dateStart and :dateEnd or "
								+ "    startat between :dateStart and :dateEnd) m join place p on p.id = m.cinema_id "
								+ "join organization org on org.id = p.organization_id join abstractorganization ao on ao.id = org.abstractorganization_id and ao.branch_id = :branchId "
								+ "order by m.movie_id")
				.setParameter("branchId", branchId).setParameter("dateStart", dateStart).setParameter("dateEnd", dateEnd)
				.setFirstResult(offset).setMaxResults(limit).getResultList());
	}

	/**
	 * Uses to find BriefInformationMovieEvent for movies with movieIds by
	 * branch
	 */
	private List<BriefInformationMovieEvent> findBriefInformationMovieEventByMovieIdAndTownsId(List<Long> movieIds,
			Long branchId) {
		if (movieIds.isEmpty())
			return ListUtils.EMPTY_LIST;
		// Each movie yields one row (group by movie_id) holding its earliest start, latest end,
		// comment count, main image id and genre names joined by spaces. The branch test here goes
		// through building, town and rsbranchs_towns_link, a different path from the
		// abstractorganization.branch_id used by findMoviesId. The WHERE on rtl.rsbranch_id drops
		// schedules whose building has no linked town. A movie with no schedule in the branch
		// gives no row, so the result can be shorter than movieIds.
		return getSession()
				.createSQLQuery(
						new StringBuilder()
								.append(" select  min(shedule.startat) as start ,  max(shedule.endat), ")
								.append(" (select count(c.id) "
										+ "	FROM onecomment as c "
										+ "		join themecomments as tc on c.themecomments_id = tc.id"
										+ "		where tc.subjectid = shedule.movie_id ) as commentcount,")
								.append(" (select movie.mainimage_id from movieevent as movie where movie.id = shedule.movie_id) as mainimg, ")
								.append(" (select array_to_string(array_agg(g.name),' ') "
										+ "	FROM moviegenre as g "
										+ "		join movie_genres as mg on mg.genre_id = g.id"
										+ "		where mg.movie_id = shedule.movie_id ) as genres,"
										+ " shedule.movie_id ")
								.append(" from movieshedule as shedule"
										+ "	join place as cinema on shedule.cinema_id = cinema.id"
										+ "	left outer join organization as org on org.id = cinema.organization_id"
										+ "	left outer join geoobject as build on org.building_id = build.id"
										+ " LEFT JOIN geoobject town ON town.id = build.building_town_id " 
										+ " LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = town.id"
										+ "		where rtl.rsbranch_id = :branchId "
										+ " 			and shedule.movie_id in (")
								.append(StringUtils.join(movieIds, ",")).append(")  ")
								.append("			group by shedule.movie_id ")
								.append("  order by shedule.movie_id asc ").toString()).setParameter("branchId", branchId)
				.setResultTransformer(new MovieEventBriefInformationResultTransformer()).list();
	}

	@Override
	public long countByTownIdAndDate(Long branchId, Date dateStart, Date dateEnd) {
		// Applies the same overlap test and branch path as findMoviesId without paging, so it
		// gives the total matching that paged list.
		if (dateStart == null)
			dateStart = new Date();
		if (dateEnd == null)
			dateEnd = THOUSAND_YEARS;
		return ((Number) getEntityManager()
				.createNativeQuery(
						" select count(distinct m.movie_id) "
								+ "from (select distinct movie_id, cinema_id from movieshedule "
								+ "where :dateStart between startat and endat or "
								+ "  endat between :dateStart and :dateEnd or "
								+ "  startat between :dateStart and :dateEnd) m join place p on p.id = m.cinema_id "
								+ "join organization org on org.id = p.organization_id join abstractorganization ao on ao.id = org.abstractorganization_id and ao.branch_id = :branchId")
				.setParameter("dateStart", dateStart).setParameter("dateEnd", dateEnd)
				.setParameter("branchId", branchId).getSingleResult()).longValue();
	}

	/**
	 * Film-shot image ids are joined with ';' and genre names with ', ', so the transformer
	 * receives both as single strings. If no movie has the id, uniqueResult returns null.
	 */
	@Override
	public InformationMovieEvent findDetailedInformationById(Long id) {
		// Left join on movietrailer: a movie without a trailer has a null trailer. More than one trailer
		// makes uniqueResult throw. :movieId is selected as the last column so the transformer
		// receives the id.
		return (InformationMovieEvent) getSession()
				.createSQLQuery(
						"select "
								+ "		(select count(*) from eventcomment where subject_id = movie.id) as commentscount, "
								+ "		mt.file_id as trailer, "
								+ "		array_to_string(array(select images_id from event_eventphoto "
								+ "			where event_id = movie.id), ';') as filmshots, "
								+ "		array_to_string(array(select mg.name from moviegenre as mg  "
								+ "				join movie_genres as m_g on m_g.genre_id = mg.id  "
								+ "			where m_g.movie_id = movie.id ), ', ') as genre, "
								+ " 		description, name, mainimage_id, "
								+ " 		actors, country, director, duration, englishname, "
								+ " 		releasedate, releaseyear, soonimage_id, :movieId"
								+ "	from movieevent as movie " + "	 left join movietrailer as mt on mt.event_id = movie.id "
								+ "	where movie.id = :movieId ").setParameter("movieId", id)
				.setResultTransformer(new InformationMovieEventResultTransformer()).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	public List<MovieEventInformation> findCommingSoonMovieEvents(Date dateStart, Long branchId, int offset, int limit) {
		// A null branch returns an empty list without any query.
		if (branchId == null)
			return new ArrayList<>();
		// Paging applies to movies ordered by release date across all branches, before any branch
		// filtering. The brief information fetched next may therefore cover fewer movies than this
		// page holds.
		List<MovieEvent> movies = getEntityManager()
				.createQuery("FROM MovieEvent WHERE releaseDate >= :date Order By releaseDate ")
				.setParameter("date", dateStart).setFirstResult(offset).setMaxResults(limit).getResultList();
		// An empty page gives an empty id list, which the brief-information lookup turns into an
		// empty result without querying.
		List<Long> movieIds = CollectionHelper.getEntityBeanIds(movies);
		List<BriefInformationMovieEvent> information = findBriefInformationMovieEventByMovieIdAndTownsId(movieIds,
				branchId);
		
		return UnionEventHelper.createMovieEventInformation(movies, information);
	}

	@SuppressWarnings("unchecked")
	public int countCommingSoonMovieEvent(Date dateStart) {
		// Counts upcoming releases across all branches by the same release-date filter as
		// findCommingSoonMovieEvents, which itself takes a branch.
		Number result = (Number) firstOrNull(getEntityManager()
				.createQuery("SELECT COUNT(*) FROM MovieEvent WHERE releaseDate >= :date").
				setParameter("date", dateStart)
				.getResultList());
		return result.intValue();
	}

	@SuppressWarnings("unchecked")
	public List<InformationMovieShedule> findMovieSessionByMovieIds(List<Long> ids, Date dateStart, Date dateEnd,
			Long branchId) {
		if (ids == null || ids.isEmpty())
			return new ArrayList<>(0);
		// Null or empty ids and a null branch return an empty list before the SQL is built,
		// because the ids are spliced into the IN list.
		if (branchId == null) return new ArrayList<>(0);
		// Each row is one schedule-showtime pair. The left join to movieshedulehour keeps
		// schedules that have no showtimes, with null time and hall. A hall is attached only when
		// it belongs to the same place and matches msh.hall_id. Rows are sorted by cinema, hall
		// and time so the transformer sees them grouped in that order. Unlike findMoviesId, null
		// dates are not defaulted here.
		StringBuilder sql = new StringBuilder("SELECT ms.startat,");
		sql.append("	ms.endat,");
		sql.append("	org.name AS cinemaname,");
		sql.append("	p.id AS cinemaid,");
		sql.append("	hall.id AS hallid,");
		sql.append("	hall.title AS hallname,");
		sql.append(" 	msh.value AS time,");
		sql.append(" 	msh.threed,");
		sql.append(" 	ms.movie_id");
		sql.append(" FROM movieshedule AS ms ");
		sql.append(" 	JOIN place AS p ON ms.cinema_id = p.id");
		sql.append(" 	JOIN organization AS org ON p.organization_id = org.id");
		sql.append("    JOIN abstractorganization ao ON ao.id = org.abstractorganization_id AND ao.branch_id = :branchId ");
		sql.append("	LEFT JOIN movieshedulehour AS msh ON msh.shedule_id = ms.id");
		sql.append("	LEFT JOIN cinemahalls AS hall ON hall.place_id = p.id");
		sql.append("		AND msh.hall_id = hall.id");
		sql.append(" WHERE ms.movie_id IN (");
		sql.append(StringUtils.join(ids, ','));
		sql.append(")");
		sql.append(" AND ( ");
		sql.append("  		ms.endat between :dateStart and :dateEnd  ");
		sql.append(" 		OR ms.startat between :dateStart and :dateEnd  ");
		sql.append("  		OR :dateStart between ms.startat and ms.endat  )");
		sql.append(" ORDER BY p.id,");
		sql.append("	hall.id,");
		sql.append("	msh.value;");

		return getSession().createSQLQuery(sql.toString()).setParameter("dateStart", dateStart)
				.setParameter("dateEnd", dateEnd).setParameter("branchId", branchId)
				.setResultTransformer(new InformationOfFilmSessionResultTransformer()).list();

	}

	/**
	 * Wraps the single id in a list so it goes through the same checks and query as the multi-id
	 * version.
	 */
	public List<InformationMovieShedule> findAllMovieSession(Long id, Date dateStart, Date dateEnd, Long branchId) {
		List<Long> filmIds = new ArrayList<>();
		filmIds.add(id);
		return findMovieSessionByMovieIds(filmIds, dateStart, dateEnd, branchId);
	}
}
