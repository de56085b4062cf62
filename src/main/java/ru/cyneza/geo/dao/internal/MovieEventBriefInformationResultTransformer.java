/*
 * Maps each row to a BriefInformationMovieEvent by column position, copying start and end dates,
 * comment count, optional main image id, genre and movie id. transformList returns the mapped
 * objects without change.
 */
package ru.cyneza.geo.dao.internal;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.hibernate.transform.ResultTransformer;

import ru.cyneza.geo.dao.internal.models.BriefInformationMovieEvent;

public class MovieEventBriefInformationResultTransformer implements ResultTransformer {

	private static final int START_AT = 0;
	private static final int END_AT = 1;
	private static final int COMMENT_COUNT = 2;
	private static final int IMAGE_ID = 3;
	private static final int GENRE = 4;
	private static final int MOVIE_ID = 5;

	@Override
	@SuppressWarnings("unchecked")
	public List<BriefInformationMovieEvent> transformList(@SuppressWarnings("rawtypes") List collection) {

		return collection;
	}

	@Override
	public BriefInformationMovieEvent transformTuple(Object[] tuple, String[] aliases) {
		BriefInformationMovieEvent information = new BriefInformationMovieEvent();
		information.setStartAt((Date) tuple[START_AT]);
		information.setEndAt((Date) tuple[END_AT]);
		// BigInteger.intValue keeps only the low 32 bits, so a count above Integer.MAX_VALUE wraps
		// rather than failing.
		information.setCommentCount(((BigInteger) tuple[COMMENT_COUNT]).intValue());
		// A null image column leaves mainImage unset; the comment count and movie id columns have
		// no such check, and a null there throws NullPointerException.
		BigInteger imageId = (BigInteger) tuple[IMAGE_ID];
		if (imageId != null) {
			information.setMainImage(imageId.longValue());
		}
		information.setGenre((String) tuple[GENRE]);
		information.setMovieId(((BigInteger) tuple[MOVIE_ID]).longValue());
		return information;
	}

}
