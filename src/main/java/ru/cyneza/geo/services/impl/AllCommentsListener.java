/*
 * Emails the author of a comment when someone replies to it. addComment loads the parent comment
 * by id, using the reply's own runtime class as the entity type. It then hands the parent's user
 * to sendMessageOnMail, which fills a model and renders the subject and body FreeMarker templates.
 * The result is queued through MailRenderService.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;

import java.util.Map;

import ru.cyneza.geo.ftl.FtlRendererV2;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.Commentable;
import ru.cyneza.geo.services.CommentListener;
import ru.cyneza.geo.services.MailRenderService;

/**
 * Подписчик на события по комментариям к любым сущностям
 */
public class AllCommentsListener implements CommentListener {
	private final MailRenderService mailRenderService;
	private final DaoManager daoManager;
	private final FtlRendererV2 ftlRenderer;

	public AllCommentsListener(MailRenderService mailRenderService, DaoManager daoManager,
			FtlRendererV2 ftlRenderer) {
		this.mailRenderService = mailRenderService;
		this.daoManager = daoManager;
		this.ftlRenderer = ftlRenderer;
	}

	@Override
	public void addComment(Commentable entity, Comment comment) {
		// A comment with no parent id is top-level, so nothing is sent.
		if (comment.getParentId() != null) {
			Comment lastComment = (Comment) daoManager.getGenericDao().findById((((Object) comment).getClass()), comment.getParentId());
			sendMessageOnMail(lastComment.getUser(), lastComment, comment);
		}
	}

	private void sendMessageOnMail(User user, Comment lastComment, Comment response) {
		Map<String, Object> model = CollectionFactory.newMap();
		// No mail is queued when the user, the contact record or the email is missing.
		if (user != null && user.getPerson().getPersonContact() != null) {
			String email = user.getPerson().getPersonContact().getEmail();
			if (email != null) {
				// The templates read these three model keys, so renaming any of them means
				// changing the subject and body templates too.
				model.put("login", user.getLogin());
				model.put("lastComment", lastComment);
				model.put("response", response);

				String subject = ftlRenderer.process(model, "classpath:/templates/freemarker/comment-response-mail-subject");
				String body = ftlRenderer.process(model, "classpath:/templates/freemarker/comment-response-mail-body");
				mailRenderService.addMail(subject, body, email);
			}
		}
	}
}
