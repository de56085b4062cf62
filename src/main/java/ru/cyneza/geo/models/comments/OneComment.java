/*
 * Persists a user comment in a thread (ThemeComments). A comment is written either by a registered
 * User or under a free-text anonymous name. Replies point to a parent comment. Moderation state is
 * kept in the rejected, hidden and unconfirm flags and in an optional reason. New comments should
 * come from the getInstance factories, which set the flags and the type to their starting values.
 */
package ru.cyneza.geo.models.comments;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.User;

@Entity
public class OneComment extends EntityBeanSeq
{
	private static final long		serialVersionUID	= 1L;

	@Temporal(TemporalType.TIMESTAMP)
	private Date					createdAt;
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String					text;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private User					user;

	/**
	 * This is a read-only copy of the parent_id column, which JPA fills on load. Calling
	 * setParentId changes only the in-memory value. The stored link is written through parent.
	 */
	@Column(name = "parent_id", insertable=false, updatable=false)
	private Long parentId;
	
	/**
	 * This field owns the parent_id column. Setting it is what links a reply to its parent in the
	 * database.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_id")
	private OneComment parent;

	private String					anonAuthor;
	@ManyToOne
	private ThemeComments			themeComments;

	private boolean rejected;
	
	private String ip;
	
	private boolean hidden;
	
	/**
	 * The wrapper type allows a null column. isUnconfirm treats null the same as false.
	 */
	private Boolean unconfirm;
	
	@Enumerated(EnumType.STRING)
	private CommentType commentType;
	
	@Column(name = "reason")
	private String reason;
	
	@Column(name = "session_data_id")
	private Long sessionDataId;

	/**
	 * Builds a comment for a registered author. It is not rejected, not hidden and NEUTRAL.
	 * createdAt, text and the parent are left unset for the caller to fill in.
	 */
	public static OneComment getInstance(ThemeComments themeComments, User user)
	{
		OneComment oneComment = new OneComment();
		oneComment.setRejected(false);
		oneComment.setThemeComments(themeComments);
		oneComment.setUser(user);
		oneComment.setHidden(false);
		oneComment.setCommentType(CommentType.NEUTRAL); //Автоматически "Нейтрально"
		return oneComment;
	}
	
	/**
	 * Builds a comment for an anonymous author. The user is null and only the given name is kept.
	 * The starting flags and type match the registered-user factory.
	 */
	public static OneComment getInstance(ThemeComments themeComments, String anonAuthor)
	{
		OneComment oneComment = new OneComment();
		oneComment.setRejected(false);
		oneComment.setThemeComments(themeComments);
		oneComment.setUser(null);
		oneComment.setAnonAuthor(anonAuthor);
		oneComment.setHidden(false);
		oneComment.setCommentType(CommentType.NEUTRAL);
		return oneComment;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public String getText()
	{
		return text;
	}

	public User getUser()
	{
		return user;
	}

	public Long getParentId()
	{
		return parentId;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public void setParentId(Long parentId)
	{
		this.parentId = parentId;
	}

	public ThemeComments getThemeComments()
	{
		return themeComments;
	}

	public void setThemeComments(ThemeComments themeComments)
	{
		this.themeComments = themeComments;
	}

	public boolean isRejected()
	{
		return rejected;
	}

	public void setRejected(boolean rejected)
	{
		this.rejected = rejected;
	}

	public String getAnonAuthor()
	{
		return anonAuthor;
	}

	public void setAnonAuthor(String anonAuthor)
	{
		this.anonAuthor = anonAuthor;
	}

	/**
	 * A comment counts as root when parentId is null. A new reply given only setParent still reads
	 * as root until parentId is set or the row is reloaded.
	 */
	public boolean isRoot()
	{
		return getParentId() == null;
	}

	public OneComment getParent()
	{
		return parent;
	}

	public void setParent(OneComment parent)
	{
		this.parent = parent;
	}
	
	public String getReason()
	{
		return reason;
	}
	
	public void setReason(String reason)
	{
		this.reason = reason;
	}
	
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	
	public String getIp()
	{
		return ip;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}

	public void setCommentType(CommentType commentType)
	{
		this.commentType = commentType;
	}

	public CommentType getCommentType()
	{
		return commentType;
	}
	
	
	/**
	 * Picks the name in a fixed order: the user's display name, then the anonymous name with a
	 * suffix, then a fixed fallback. For example, no user and anonAuthor "Guest" gives "Guest
	 * (анонимно)". With neither set, the result is "Anonymouse".
	 */
	public String getAuthorName()
	{		
		if(this.getUser()!=null)
		{		
			return this.getUser().getPageDisplayName();
		}
		else if(this.getAnonAuthor() != null)
		{			
			return String.format("%s (анонимно)", this.getAnonAuthor());	
		}
		else
		{
			return "Anonymouse";
		}
	}

	/**
	 * Returns true only when the stored value is exactly TRUE, so both null and false give false.
	 */
	public boolean isUnconfirm()
	{
		return Boolean.TRUE.equals(unconfirm);
	}

	public void setUnconfirm(boolean unconfirm)
	{
		this.unconfirm = unconfirm;
	}

	public Long getSessionDataId()
	{
		return sessionDataId;
	}

	public void setSessionDataId(Long sessionDataId)
	{
		this.sessionDataId = sessionDataId;
	}
	
}
