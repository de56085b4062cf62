/*
 * Maps each row to a BriefInformationOtherEvent by column position: comment and image counts,
 * optional main image id, hours, place id, organisation name and event id. The hours column is a
 * string converted by ParseHours into the set of strings that the model stores. transformList
 * returns the mapped objects unchanged.
 */
package ru.cyneza.geo.dao.internal;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.transform.ResultTransformer;

import ru.cyneza.geo.dao.internal.models.BriefInformationOtherEvent;
import ru.cyneza.geo.dao.utils.ParseHours;

public class OtherEventBriefInformationResultTransformer implements ResultTransformer {

	private static final int COMMENT_COUNT = 0;
	private static final int IMAGE_COUNT = 1;
	private static final int IMAGE_ID = 2;
	private static final int HOURS = 3;
	private static final int PLACE_ID = 4;
	private static final int NAME_ORG = 5;
	private static final int EVENT_ID = 6;

	@Override
	public BriefInformationOtherEvent transformTuple(Object[] tuple, String[] aliases) {
		BriefInformationOtherEvent information = new BriefInformationOtherEvent();
		// Both counts go through BigInteger.intValue, which keeps only the low 32 bits, so values
		// past Integer.MAX_VALUE wrap.
		information.setCommentCount(((BigInteger) tuple[COMMENT_COUNT]).intValue());
		information.setImagesCount(((BigInteger) tuple[IMAGE_COUNT]).intValue());
		// Only the image id may be null; the place and event id columns are unboxed without a
		// check.
		BigInteger imgId = (BigInteger) tuple[IMAGE_ID];
		if (imgId != null) {
			information.setMainImage(imgId.longValue());
		}
		information.setHours(ParseHours.parsingToSetInSrtringTime((String) tuple[HOURS]));
		information.setPlaceId(((BigInteger) tuple[PLACE_ID]).longValue());
		information.setNameOrg((String) tuple[NAME_ORG]);
		information.setEventId(((BigInteger) tuple[EVENT_ID]).longValue());
		return information;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BriefInformationOtherEvent> transformList(@SuppressWarnings("rawtypes") List collection) {
		return collection;
	}

}
