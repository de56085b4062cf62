/*
 * Hibernate-backed DAO for comments, whose concrete entity class depends on the commented subject.
 * Queries pick that class in three ways. Child lookups take an explicit Class argument. Counts and
 * unread lookups use the subject's getCommentClass. A metamodel search maps a caller-given entity
 * name to a Comment subtype before the query string is built.
 */
package ru.cyneza.geo.dao.lightstack.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.Date;
import java.util.List;

import javax.persistence.metamodel.EntityType;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import ru.cyneza.geo.dao.lightstack.CommentDao;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;

public class CommentDaoHibernate extends DaoHibernate<Long, Comment> implements CommentDao{
	public Class<Comment> getPersitentClass() {
		return Comment.class;
	}
	
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	 public List<Comment> findChildren(Class<?> clazz, long parentId) {
		 // Returns comments of the given class whose parentId matches, oldest first by createdAt.
		 return (List<Comment>) createCriteria(clazz).add(Restrictions.eq("parentId", parentId))
				 										.addOrder(Order.asc("createdAt"))
				 										.list();
	 }

	@Override
	public Integer getCommentsCount(Commentable subject) {
		 // A null subject is rejected up front because both its comment class and its id are
		 // needed to build the criteria.
		 if(subject==null){
			 throw new IllegalArgumentException("subject not null");
		 }
		 // Joins to the subject through alias s and projects a row count, and the Number result is
		 // narrowed to int.
		 return ((Number)createCriteria(subject.getCommentClass()).createAlias("subject", "s")
				 .add(Restrictions.eq("s.id", subject.getId()))
		 	.setProjection(Projections.rowCount())
		 	.uniqueResult()).intValue();
	}

	@Override
	public Comment getComment(String commentEntity, Long commentId) {
		// The entity name is placed into the query text, so it is first resolved against the
		// metamodel rather than used as given.
		return firstOrNull(createReadQuery(String.format("from %s where id = :id", resolveCommentEntity(commentEntity)))
				.setParameter("id", commentId)
				.getResultList());
	}

	private String resolveCommentEntity(String commentEntity) {
		// Accepts either the JPA entity name or the fully qualified class name, but only for
		// entity types assignable to Comment. The first match wins, and no match raises
		// IllegalArgumentException.
		for (EntityType<?> entity : getEntityManager().getMetamodel().getEntities()) {
			Class<?> type = entity.getJavaType();
			if (type != null && Comment.class.isAssignableFrom(type)
					&& (entity.getName().equals(commentEntity) || type.getName().equals(commentEntity))) {
				return entity.getName();
			}
		}
		throw new IllegalArgumentException("unknown comment entity: " + commentEntity);
	}

	@Override
	public List<Comment> findByUser(Long userId) {
		return (List<Comment>) createReadQuery("from Comment where user.id = :id")
				.setParameter("id", userId)
				.getResultList();
	}
	
	@Override
	public List<Comment> findNotRead(Commentable subject, Date lastDate) {
		// Builds the query from the simple class name of the subject's comment class and keeps
		// only comments created strictly after lastDate.
		return (List<Comment>) createReadQuery(String.format("from %s where createdAt > :date and subject = :subject", subject.getCommentClass().getSimpleName()))
				.setParameter("date", lastDate)
				.setParameter("subject", subject)
				.getResultList();
	}

}
