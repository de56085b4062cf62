/*
 * Turns session rows into movie schedules in two passes. transformTuple flattens each row into a
 * FilmSessionInformation, and transformList then folds those into InformationMovieShedule objects
 * keyed by cinema id plus movie id. Each schedule holds hall entries, and each hall entry holds
 * FilmSession objects carrying a time and a 3D flag. A row joins an existing hall entry only when
 * its hall id equals that of the schedule's last hall, so the result depends on row order and rows
 * should arrive sorted by hall within each cinema and movie.
 */
package ru.cyneza.geo.dao.internal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.transform.ResultTransformer;

import ru.cyneza.geo.dao.internal.models.FilmSession;
import ru.cyneza.geo.dao.internal.models.FilmSessionInformation;
import ru.cyneza.geo.dao.internal.models.FilmSessionsInHall;
import ru.cyneza.geo.dao.internal.models.InformationMovieShedule;
import ru.cyneza.utils.EqualsObjectHelper;

/**
 * Groups film session rows into schedules per cinema and movie.
 */
public class InformationOfFilmSessionResultTransformer implements ResultTransformer {

	private static final int START_AT = 0;
	private static final int END_AT = 1;
	private static final int CINEMA_NAME = 2;
	private static final int CINEMA_ID = 3;
	private static final int HALL_ID = 4;
	private static final int HALL_NAME = 5;
	private static final int TIME = 6;
	private static final int THREED = 7;
	private static final int MOVIE_ID = 8;

	@Override
	public FilmSessionInformation transformTuple(Object[] tuple, String[] aliases) {
		FilmSessionInformation information = new FilmSessionInformation();
		information.setStartAtInCinema((Date) tuple[START_AT]);
		information.setEndAtInCinema((Date) tuple[END_AT]);
		information.setCinemaName((String) tuple[CINEMA_NAME]);
		information.setCinemaId(((BigInteger) tuple[CINEMA_ID]).longValue());
		// Hall id and name are optional and stay unset when the column is null.
		if (tuple[HALL_ID] != null) {
			information.setHallId(((BigInteger) tuple[HALL_ID]).longValue());
		}
		if (tuple[HALL_NAME] != null) {
			information.setHallName((String) tuple[HALL_NAME]);
		}
		information.setTime((Date) tuple[TIME]);
		// A null 3D column counts as not 3D.
		if (tuple[THREED] == null) {
			information.set3D(false);
		} else {
			information.set3D((Boolean) tuple[THREED]);
		}
		information.setMovieId(((BigInteger) tuple[MOVIE_ID]).longValue());
		return information;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<InformationMovieShedule> transformList(@SuppressWarnings("rawtypes") List collection) {
		// The row count bounds the number of schedules, since each row creates at most one.
		List<InformationMovieShedule> result = new ArrayList<InformationMovieShedule>(collection.size());
		for (FilmSessionInformation inf : (List<FilmSessionInformation>) collection) {
			// The first row always opens a new schedule; every later row goes through the lookup
			// in addMovieShudle.
			if (result.isEmpty()) {
				result.add(convertToMovieShudule(inf));
				continue;
			}
			addMovieShudle(result, inf);
		}
		return result;
	}

	private void addMovieShudle(List<InformationMovieShedule> informations, FilmSessionInformation iofs) {

		// Linear scan over the schedules built so far, so grouping costs grow with rows times
		// schedules.
		for (InformationMovieShedule ims : informations) {
			// A row belongs to a schedule when both the cinema id and the movie id match; the same
			// movie in another cinema gets its own schedule.
			if (ims.getCinemaId().equals(iofs.getCinemaId()) && ims.getMovieId().equals(iofs.getMovieId())) {
				addHallToFilm(ims, iofs);
				return;
			}
		}
		informations.add(convertToMovieShudule(iofs));
	}

	/**
	 * Starts a schedule from a single row, taking its start and end times from that row only;
	 * later rows of the same cinema and movie never change them.
	 */
	private InformationMovieShedule convertToMovieShudule(FilmSessionInformation iofs) {
		InformationMovieShedule result = new InformationMovieShedule();
		result.setCinemaId(iofs.getCinemaId());
		result.setCinemaName(iofs.getCinemaName());
		result.setEndAt(iofs.getEndAtInCinema());
		result.setStartAt(iofs.getStartAtInCinema());
		// A fresh halls list is set before the row's hall is added, so the schedule starts with
		// exactly this row's hall and session.
		result.setHalls(new ArrayList<FilmSessionsInHall>());
		result.setHallToList(convertToFilmSessionHall(iofs));
		result.setMovieId(iofs.getMovieId());
		return result;
	}

	private void addHallToFilm(InformationMovieShedule ims, FilmSessionInformation fsi) {
		if (ims.getHalls().isEmpty()) {
			convertToFilmSessionHall(fsi);
			return;
		}
		// Only the last hall is compared, so for hall ids 3, 3, 4, 3 in that order the second 3
		// adds a session to the first hall entry, while the final 3 opens a new hall entry instead
		// of rejoining it.
		Long lastHallIdInMovieSchedule = ims.getHalls().get(ims.getHalls().size() - 1).getHallId();
		Long hallIdMovieEvent = fsi.getHallId();
		if (EqualsObjectHelper.isEquals(lastHallIdInMovieSchedule, hallIdMovieEvent)) {
			ims.getHalls().get(ims.getHalls().size() - 1).addSession(createFilmSession(fsi));
		} else {
			ims.setHallToList(convertToFilmSessionHall(fsi));
		}
	}

	private FilmSession createFilmSession(FilmSessionInformation iof) {
		FilmSession result = new FilmSession();
		result.set3D(iof.is3D());
		result.setTime(iof.getTime());
		return result;
	}

	/**
	 * Creates a hall entry holding a single session built from the row; further sessions are
	 * appended by addHallToFilm.
	 */
	private FilmSessionsInHall convertToFilmSessionHall(FilmSessionInformation iof) {
		FilmSessionsInHall result = new FilmSessionsInHall();
		result.setHallId(iof.getHallId());
		result.setHallName(iof.getHallName());
		result.setSession(new ArrayList<FilmSession>());
		result.addSession(createFilmSession(iof));
		return result;
	}
}
