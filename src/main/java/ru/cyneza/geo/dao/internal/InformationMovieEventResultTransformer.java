/*
 * Builds one InformationMovieEvent from each result row, reading every column by its fixed
 * position rather than by alias, so the query's select order must match the index constants below.
 * Hibernate calls transformTuple once per row and then hands the collected objects to
 * transformList, which returns them unchanged. The film shots column is a semicolon-separated text
 * of ids that is parsed into a set of Long values.
 */
package ru.cyneza.geo.dao.internal;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.hibernate.transform.ResultTransformer;

import ru.cyneza.geo.dao.internal.models.InformationMovieEvent;

public class InformationMovieEventResultTransformer implements ResultTransformer {
	
	/**
	 * Zero-based column positions in the row; the aliases array is never consulted, so reordering
	 * the query columns silently shifts every field.
	 */
	private static final int COMMENTS_COUNT = 0;
	private static final int TRAILER = 1;
	private static final int FILMS_SHOTS = 2;
	private static final int GENRE = 3;
	private static final int DESCRIPTION = 4;
	private static final int NAME = 5;
	private static final int MAIN_IAMEG = 6;
	private static final int ACTORS = 7;
	private static final int COUNTRY = 8;
	private static final int DIRECTOR = 9;
	private static final int DURATION = 10;
	private static final int ENGLISH_NAME = 11;
	private static final int RELEASE_DATE = 12;
	private static final int RELEASE_YEAR = 13;
	private static final int SOON_IMAGE_ID = 14;
	private static final int ID = 15;

	@Override
	public InformationMovieEvent transformTuple(Object[] tuple, String[] aliases) {
		InformationMovieEvent information = new InformationMovieEvent();
		// Count and id columns must arrive as BigInteger, any other numeric type throws
		// ClassCastException. The trailer and image ids may be null.
		information.setCommentCount(((BigInteger) tuple[COMMENTS_COUNT]).longValue());
		information.setTrailer(tuple[TRAILER] == null ? null : ((BigInteger) tuple[TRAILER]).longValue());
		// The shots text is split on ';' with empty tokens skipped and duplicates merged by the
		// set, so "12;15;;12" gives {12, 15}; a null column makes StringTokenizer throw
		// NullPointerException, and a non-numeric token throws NumberFormatException.
		String shotsString = (String) tuple[FILMS_SHOTS];
		StringTokenizer lines = new StringTokenizer(shotsString, ";");
		Set<Long> shot = new HashSet<Long>();
		while (lines.hasMoreElements()) {
			shot.add(new Long((String) lines.nextElement()));
		}
		information.setFilmShots(shot);
		information.setGenre((String) tuple[GENRE]);
		information.setDescription((String) tuple[DESCRIPTION]);
		information.setName((String) tuple[NAME]);
		information.setMainImage(tuple[MAIN_IAMEG] == null ? null : ((BigInteger) tuple[MAIN_IAMEG]).longValue());
		information.setActors((String) tuple[ACTORS]);
		information.setCountry((String) tuple[COUNTRY]);
		information.setDirector((String) tuple[DIRECTOR]);
		// Duration and release year are cast straight to Integer, so these columns must arrive as
		// Integer or the cast fails.
		information.setDuration((Integer) tuple[DURATION]);
		information.setEnglishName((String) tuple[ENGLISH_NAME]);
		information.setReleaseDate((Date) tuple[RELEASE_DATE]);
		information.setReleaseYear((Integer) tuple[RELEASE_YEAR]);
		information.setSoonImageId(tuple[SOON_IMAGE_ID] == null ? null : ((BigInteger) tuple[SOON_IMAGE_ID]).longValue());
		information.setId(((BigInteger) tuple[ID]).longValue());
		return information;
	}

	/**
	 * Each element is already the InformationMovieEvent produced by transformTuple, so the list is
	 * returned as is.
	 */
	@Override
	public List<InformationMovieEvent> transformList(List collection) {
		return collection;
	}

}
