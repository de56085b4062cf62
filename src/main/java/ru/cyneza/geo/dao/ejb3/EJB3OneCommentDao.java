/*
 * Counts and pages through comment rows with native SQL. Each query reaches onecomment through
 * themecomments, whose subjectid points at the commented object: an organization, a news item from
 * an organization's feed, a movie event, a tiding, an other event, or a photo of an other event.
 * Each kind comes as a pair: a count method, and a list method that takes limit and offset, built
 * on the same joins so the count matches the rows the list pages over. Branch filtering goes
 * through abstractorganization.branch_id and, for events, also through town links. One update
 * method clears the unconfirmed state of a user's comments.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Collections;
import java.util.List;

import ru.cyneza.geo.dao.OneCommentDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.comments.OneComment;

public class EJB3OneCommentDao extends EJB3Dao<OneComment> implements OneCommentDao {
	private static final long serialVersionUID = 1L;

	@Override
	public Class<OneComment> getPersitentClass() {
		return OneComment.class;
	}

	@Override
	public int getOrganizationResponseCountInBranch(RSBranch rsBranch) {
		// A null branch gives 0 here, and an empty list in the matching list method, without
		// touching the database.
		if (rsBranch == null) {
			return 0;
		}
		
		// The branch test sits in the ON clause of an inner join, so it filters like a WHERE
		// condition; a count without GROUP BY returns exactly one row, which get(0) reads.
		return ((Number) this.getEntityManager().createNativeQuery(
				"select count(oc.id) from abstractorganization ao "
						+ " join themecomments thc on thc.subjectid = ao.id "
						+ " \tand ao.branch_id = :rsbranchId "
						+ " join onecomment oc on thc.id = oc.themecomments_id ")
				.setParameter("rsbranchId", rsBranch.getId()).getResultList().get(
						0)).intValue();
	}

	@Override
	public int getCountCommentsInFilms() {
		// Counts comments on every movie event with no branch filter; getCommentsInFilms pages
		// over the same rows.
		StringBuilder sql = new StringBuilder("SELECT COUNT(oc.id) FROM ");
		
		sql.append(" movieevent me ");
		sql.append("   JOIN themecomments tc ON tc.subjectid = me.id");
		sql.append("   JOIN onecomment oc ON oc.themecomments_id = tc.id");
		
		// The count arrives as a Number whose concrete type depends on the JDBC driver, hence the
		// cast to Number before intValue.
		return ((Number) firstOrNull(this.getEntityManager()
						.createNativeQuery(sql.toString())
				.getResultList())).intValue();
	}
	
	@Override
	public List<OneComment> getOrganizationResponseInBranch(
			RSBranch rsBranch,
			int limit, int offset) {
		if (rsBranch == null) {
			return Collections.emptyList();
		}
		// Newest comments come first, and limit and offset are bound as parameters, so limit 20
		// with offset 40 returns the 41st to 60th newest comments on the branch's organizations.
		return this.getEntityManager().createNativeQuery(
				"select oc.* from abstractorganization ao "
						+ " join themecomments thc on thc.subjectid = ao.id "
						+ " \tand ao.branch_id = :rsbranchId "
						+ " join onecomment oc on thc.id = oc.themecomments_id "
						+ " order by oc.createdat desc "
						+ " limit :limit offset :offset ", OneComment.class)
				.setParameter("rsbranchId", rsBranch.getId()).setParameter(
						"limit", limit).setParameter("offset", offset)
				.getResultList();
	}

	@Override
	public List<OneComment> getOrganizationNewsCommentsInBranch(
			RSBranch rsBranch,
			int limit, int offset) {
		if (rsBranch == null) {
			return Collections.emptyList();
		}
		// Walks from a news item to its feed, then to the feed's organization and that
		// organization's abstractorganization, whose branch_id must equal the branch; the comments
		// kept are those whose themecomments subject is the news item.
		return this.getEntityManager().createNativeQuery(
				"select oc.* "
						+ " from NewsInformation ni "
						+ " join newsfeed nf on nf.id=ni.newsfeed_id "
						+ " join organization o on o.id = nf.organization_id "
						+ " join themecomments thc on thc.subjectid = ni.id "
						+ " join onecomment oc on thc.id = oc.themecomments_id "
						+ " join abstractorganization ao on ao.id=o.abstractorganization_id "
						+ " \tand ao.branch_id = :rsbranchId "
						+ " order by oc.createdat desc"
						+ " limit :limit offset :offset", OneComment.class)
				.setParameter("rsbranchId", rsBranch.getId()).setParameter(
						"limit", limit).setParameter("offset", offset)
				.getResultList();
	}
	
	@Override
	public List<OneComment> getCommentsInFilms(int limit, int offset) {
		StringBuilder sql = new StringBuilder("SELECT oc.* ");
		
		sql.append(" FROM movieevent me ");
		sql.append("   JOIN themecomments tc ON tc.subjectid = me.id");
		sql.append("   JOIN onecomment oc ON oc.themecomments_id = tc.id");
		sql.append(" ORDER BY oc.createdat DESC");
		sql.append(" LIMIT :limit OFFSET :offset");
		
		return this.getEntityManager().createNativeQuery(
				sql.toString(), OneComment.class)
				.setParameter("limit", limit)
				.setParameter("offset", offset)
				.getResultList();
	}
	
	@Override
	public int getCountCommentsInOtherEvent(RSBranch rsBranch) {
		// Two independent left joins test the branch: ao is filled only when the place's
		// organization belongs to the branch, and rtl only when the place's town is linked to the
		// branch. The WHERE keeps a comment when either one matched, so an event can count through
		// its town even when its place has no organization.
		StringBuilder sql = new StringBuilder("SELECT count(oc.id) ");
		
		sql.append(" FROM onecomment oc");
		sql.append("   JOIN themecomments tc ON tc.id = oc.themecomments_id");
		sql.append("   JOIN otherevent event ON event.id = tc.subjectid");
		// This is an inner join, so events without a place are never counted.
		sql.append("   JOIN place AS p ON p.id = event.place_id");
		//код по организациям (старый региональный фильтр)
		sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
		sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id");
		sql.append("     AND ao.branch_id = :branchId ");
		//код по филиалу
		sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id");
		sql.append("     AND rtl.rsbranch_id = :branchId");
		
		// The tests apply to the whole joined rows rtl and ao, which are null-filled when their
		// left join found no match.
		sql.append(" WHERE rtl is not null OR ao is not null");
		
		return ((Number) firstOrNull(this.getEntityManager()
						.createNativeQuery(sql.toString())
				.setParameter("branchId", rsBranch.getId())
				.getResultList())).intValue();
	}
	
	@Override
	public List<OneComment> getCommentsInOtherEvent(RSBranch rsBranch, int limit, int offset) {
		// Uses the same joins and filter as getCountCommentsInOtherEvent, so that count bounds the
		// pages here; keep both queries in step when changing either.
		StringBuilder sql = new StringBuilder("SELECT oc.*");
		
		sql.append(" FROM onecomment oc");
		sql.append("   JOIN themecomments tc ON tc.id = oc.themecomments_id");
		sql.append("   JOIN otherevent event ON event.id = tc.subjectid");
		sql.append("   JOIN place AS p ON p.id = event.place_id");
		//код по организациям (старый региональный фильтр)
		sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
		sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id");
		sql.append("     AND ao.branch_id = :branchId ");
		//код по филиалу
		sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id");
		sql.append("     AND rtl.rsbranch_id = :branchId");
		
		sql.append(" WHERE rtl is not null OR ao is not null");	
		sql.append(" ORDER BY oc.createdat DESC");
		sql.append(" LIMIT :limit OFFSET :offset");
		
		return this.getEntityManager().createNativeQuery(
				sql.toString(), OneComment.class)
				.setParameter("branchId", rsBranch.getId())
				.setParameter("limit", limit)
				.setParameter("offset", offset)
				.getResultList();
	}
	
	@Override
	public int getOrganizationNewsCommentsCountInBranch(RSBranch rsBranch) {
		if (rsBranch == null) {
			return 0;
		}
		// Mirrors the joins of getOrganizationNewsCommentsInBranch without ordering or paging, so
		// the two stay consistent.
		return ((Number) this.getEntityManager().createNativeQuery(
				"select count(oc.id) "
						+ " from NewsInformation ni "
						+ " join newsfeed nf on nf.id=ni.newsfeed_id "
						+ " join organization o on o.id = nf.organization_id "
						+ " join themecomments thc on thc.subjectid = ni.id "
						+ " join onecomment oc on thc.id = oc.themecomments_id "
						+ " join abstractorganization ao on ao.id=o.abstractorganization_id "
						+ " \tand ao.branch_id = :rsbranchId ")
				.setParameter("rsbranchId", rsBranch.getId()).getResultList()
				.get(0)).intValue();
	}

	@Override
	public int getTidingCommentsCount() {
		// Counts comments on every Tiding row, with no branch filter.
		return ((Number) this
				.getEntityManager()
				.createNativeQuery(
						"select count(oc.id) "
								+ " from Tiding t  "
								+ " join themecomments thc on thc.subjectid = t.id  "
								+ " join onecomment oc on thc.id = oc.themecomments_id ")
				.getResultList().get(0)).intValue();
	}

	@Override
	public List<OneComment> getTidingComments(int limit, int offset) {
		return this
				.getEntityManager()
				.createNativeQuery(
						"select oc.* "
								+ " from Tiding t  "
								+ " join themecomments thc on thc.subjectid = t.id  "
								+ " join onecomment oc on thc.id = oc.themecomments_id "
								+ " order by oc.createdat desc limit :limit offset :offset",
						OneComment.class).setParameter("limit", limit)
				.setParameter("offset", offset).getResultList();
	}

	@Override
	public int allCount() {
		// Counts every onecomment row, whatever its subject or state.
		Number resultList = (Number) this.getEntityManager()
				.createNativeQuery("select count(id) from onecomment")
				.getResultList().get(0);
		return resultList.intValue();
	}
	
	@Override
	public int getCountCommentsInOtherEventPhotos(RSBranch rsBranch) {
		StringBuilder sql = new StringBuilder("SELECT count(oc.id) ");
		
		sql.append(" FROM onecomment oc");
		sql.append("   JOIN themecomments tc ON tc.id = oc.themecomments_id");
		// Here the comment's subject is a photo: event_eventphoto links the photo, through
		// images_id, to its other event, and from there the branch filter is the same as for event
		// comments.
		sql.append("   JOIN event_eventphoto eep ON eep.images_id = tc.subjectid");
		sql.append("   JOIN otherevent event ON event.id = eep.event_id");
		sql.append("   JOIN place AS p ON p.id = event.place_id");
		//код по организациям (старый региональный фильтр)
		sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
		sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id");
		sql.append("     AND ao.branch_id = :branchId");
		//код по филиалу
		sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id");
		sql.append("     AND rtl.rsbranch_id = :branchId");
		
		sql.append(" WHERE rtl IS NOT NULL");
		sql.append("   OR ao IS NOT NULL");
		
		return ((Number) firstOrNull(this.getEntityManager()
						.createNativeQuery(sql.toString())
				.setParameter("branchId", rsBranch.getId())
				.getResultList())).intValue();
	}

	@Override
	public List<OneComment> getCommentsInOtherEventPhotos(
			final RSBranch rsBranch, 
			final long limit,
			final long offset) {
		// Takes long limit and offset, unlike the other list methods, and binds them by name, so
		// the order of the setParameter calls does not matter.
		StringBuilder sql = new StringBuilder("SELECT oc.* ");
		
		sql.append(" FROM onecomment oc");
		sql.append("   JOIN themecomments tc ON tc.id = oc.themecomments_id");
		sql.append("   JOIN event_eventphoto eep ON eep.images_id = tc.subjectid");
		sql.append("   JOIN otherevent event ON event.id = eep.event_id");
		sql.append("   JOIN place AS p ON p.id = event.place_id");
		//код по организациям (старый региональный фильтр)
		sql.append("   LEFT JOIN organization org ON org.id = p.organization_id");
		sql.append("   LEFT JOIN abstractorganization ao ON ao.id = org.abstractorganization_id");
		sql.append("     AND ao.branch_id = :branchId");
		//код по филиалу
		sql.append("   LEFT JOIN rsbranchs_towns_link rtl ON rtl.town_id = p.town_id");
		sql.append("     AND rtl.rsbranch_id = :branchId");
		
		sql.append(" WHERE rtl IS NOT NULL");
		sql.append("   OR ao IS NOT NULL");
		
		sql.append(" ORDER BY oc.createdat DESC");
		sql.append(" LIMIT :limit OFFSET :offset");
		
		return this.getEntityManager().createNativeQuery(
				sql.toString(), OneComment.class)
				.setParameter("branchId", rsBranch.getId())
				.setParameter("offset", offset)
				.setParameter("limit", limit)
				.getResultList();
	}

	@Override
	public int unlockCommentForUnconfirmedUser(Long userId) {
		// Only the user's rows with unconfirm true are touched, and rejected, hidden and unconfirm
		// are cleared together. The result is the number of rows changed, so a second call for the
		// same user gives 0. As a bulk update it bypasses entities already loaded in the
		// persistence context.
		return this.getEntityManager()
				.createNativeQuery("UPDATE  onecomment SET "
								+ " rejected = false, "
								+ " hidden = false, "
								+ " unconfirm = false WHERE "
								+ " user_id = :userId "
								+ " and unconfirm = true")
				.setParameter("userId", userId).executeUpdate();
	}
}
