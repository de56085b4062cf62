package ru.cyneza.geo.models;

public enum EventLogType {

	/**
	 * User posts a news
	 */
	NEWS,

	/**
	 * User put comment on news
	 */
	NEWS_COMMENT,

	/**
	 * User put comment on event
	 */
	EVENT_COMMENT,

	/**
	 * User put comment on event photo
	 */
	EVENT_PHOTO_COMMENT,

	/**
	 * User put comment on movie
	 */
	MOVIE_COMMENT,

	/**
	 * Organization posts news
	 */
	ORGANIZATION_NEWS,

	/**
	 * User put comment on organization news
	 */
	ORGANIZATION_NEWS_COMMENT,

	/**
	 * User put comment or mark on organization
	 */
	ORGANIZATION_COMMENT,

	/**
	 * User vote in the voting
	 */
	ORGANIZATION_VOTE,

	/**
	 * User add photos to building
	 */
	BUILDING_PHOTO,

	/**
	 * User adds estate offer
	 */
	ESTATE_OFFER,

	/**
	 * User adds goods offer
	 */
	GOODS_OFFER,

	/**
	 * User adds any other comment
	 */
	OTHER_COMMENT,

	/**
	 * Migrate delete event
	 */
	DELETE_EVENT;

	/**
	 * Maps a commented-object name, in any letter case, to its comment log type. Null or unknown
	 * names give OTHER_COMMENT. "news" gives NEWS_COMMENT, never NEWS, and "delete_event" is the
	 * only name that maps to a type that isn't a comment.
	 */
	public static EventLogType getEventLogTypeForCommentByName(String name) {
		if(name != null) {
			name = name.toLowerCase();
			if("news".equals(name)) {
				return NEWS_COMMENT;
			} else if("event".equals(name)) {
				return EVENT_COMMENT;
			} else if("movie".equals(name)) {
				return MOVIE_COMMENT;
			} else if("orgnews".equals(name)) {
				return ORGANIZATION_NEWS_COMMENT;
			} else if("organization".equals(name)) {
				return ORGANIZATION_COMMENT;
			} else if("event_photo".equals(name)) {
				return EVENT_PHOTO_COMMENT;
			} else if("delete_event".equals(name)) {
				return DELETE_EVENT;
			}
		}

		return OTHER_COMMENT;
	}
}
