/*
 * Tapestry component that shows and edits a threaded comment tree for a Commentable subject.
 * getCommentNodes builds a flat, depth-annotated list once per instance, and each node is rendered
 * through a FreeMarker template by renderNode, which passes the component itself as "helper" so
 * the template can call its public methods. Ajax events post a reply (response), file a complaint
 * (report), poll for unread comments (checkNewCommentsURL) and issue captchas (updateKaptcha,
 * kaptchaEvent). Captchas are shared across all instances through the static key and the
 * KAPTCHA_TOKENS map, and an anonymous reply only passes if updateKaptcha issued its token earlier
 * and that token is still unused and fresh.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.filter.DefaultFilter;
import com.googlecode.lightstack.annotations.Transactional;
import com.googlecode.lightstack.log.LoggerFactory;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Asset;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Cached;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Path;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Request;
import org.chenillekit.tapestry.core.utils.JPEGInline;
import org.slf4j.Logger;

import ru.cyneza.geo.dao.lightstack.CommentDao;
import ru.cyneza.geo.ftl.FtlRendererV2;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.social.CommentViewLog;
import ru.cyneza.geo.models.social.Commentable;
import ru.cyneza.geo.services.CommentService;
import ru.cyneza.geo.services.DateService;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.web.closure.IncludeClosureJavaScript;
import ru.cyneza.geo.web.coretapesry.JSONStreamResponse;
import ru.cyneza.geo.web.coretapesry.services.CoreKaptchaProducer;
import ru.cyneza.geo.web.utils.CommentNode;
import ru.cyneza.utils.CryptoUtils;
import ru.cyneza.utils.EncodingUtils;
import ru.cyneza.utils.IO;

@IncludeClosureJavaScript("rs.zapa.CommentTreeV3")
@IncludeStylesheet("classpath:js/closure/goog/css/dialog.css")
public class CommentsTreeV3 {

    private static final String COMMENT_DELETED_BY_REASON = "Комментарий удален по причине: %s";

    private static final String COMMENT_DELETED = "Комментарий удален";

    private static final Logger logger = LoggerFactory.make();

    private static final String ALGORITHM_NAME = "DES";

    private static final String EVENT_NAME = "kaptchaEvent";

    /**
     * Random 8-byte DES key made once when the class loads and shared by every instance; captcha
     * strings issued before a restart cannot be decrypted or matched after it.
     */
    private static final byte[] KAPTCHA_KEY = createKey();

    /** Captchas handed out and not yet solved, with the time each was handed out. */
    private static final Map<String, Long> KAPTCHA_TOKENS = new ConcurrentHashMap<String, Long>();

    /** Milliseconds a handed-out captcha can be solved in. */
    private static final long KAPTCHA_LIFETIME = 30 * 60 * 1000L;

    /**
     * Upper bound on the number of parent hops findLevel follows.
     */
    private static final int MAX_LEVELS = 10;

    @Parameter
    @Property
    private Commentable subject;

    /**
     * A positive value switches on limited mode, where getComments returns only the newest limit
     * comments; 0 turns it off.
     */
    @Parameter("0")
    private int limit;

    @Parameter
    @Property
    private String urlComments;

    @Resource
    private DaoManager daoManager;

    @Resource
    private CommentService commentService;

    @Resource
    private UserService userService;

    /**
     * Built lazily by getCommentNodes and then reused for the rest of this instance's life.
     */
    private List<CommentNode> commentNodes;

    @Property
    private CommentNode node;

    @Property
    private Comment comment;

    private Long parentCommentId;

    @Inject
    @Property
    private ComponentResources resources;

    @Inject
    @Property
    private Request request;

    private Long commentWithError;

    @Inject
    private FtlRendererV2 ftlRenderer;

    @Inject
    @Path("classpath:portal/images/anonymus.png")
    private Asset noPhotoImg;

    @Inject
    private PortalConstants portalConstants;

    @Inject
    private CoreKaptchaProducer coreKaptchaProducer;

    @Property
    private Comment varComment;

    @Resource
    private DateService dateService;

    @Resource
    private ImageService avatarImageService;

    /**
     * Sorts oldest first, so roots keep their posting order in the tree and the limited list ends
     * with the newest comments.
     */
    private Comparator<Comment> byDateComparator = new Comparator<Comment>() {
        public int compare(Comment o1, Comment o2) {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };

    @Cached
    public String geresourcestUploadLink() {
        return resources.createEventLink("upload").toString();
    }

    public String context() {
        return request.getContextPath();
    }

    public User getUser() {
        return userService.getCurrentUser();
    }

    /**
     * A missing current user makes the poster anonymous, which is what turns on the captcha check
     * in onResponse.
     */
    public boolean isAnonymouse() {
        return userService.getCurrentUser() == null;
    }

    /**
     * Falls back from the registered user's display name, to the anonymous author's name with a
     * marker, to a fixed placeholder when neither is set.
     */
    public String usernameForComment(Comment comment) {
        User user = comment.getUser();
        if (user != null) {
            return user.getPageDisplayName();
        }
        return comment.getAnonAuthor() == null
                ? "Anonymouse"
                : comment.getAnonAuthor() + " (анонимно)";
    }

    public String noPhotoURL() {
        return noPhotoImg.toClientURL();
    }

    public String profileURL(User user) {
        return IO.combinePaths("http://portal.example" + portalConstants.getProfileLink(), user.getId().toString(), '/');
    }

    /**
     * ImageService signals a missing avatar with a URL ending in "unknown"; the bundled
     * placeholder image is returned instead.
     */
    public String avatarURL(User user) {
        String url = avatarImageService.getURL(user.getPerson().getId(), "small");
        if (url.endsWith("unknown")) {
            return noPhotoURL();
        }
        return url;
    }

    /**
     * Only the subject's root comments are sorted by date here; replies are fetched per parent by
     * evalCommentNodes and keep the order the DAO returns.
     */
    public List<CommentNode> getCommentNodes() {
        if (commentNodes == null) {
            commentNodes = new ArrayList<CommentNode>();
            List<Comment> rootComments = new ArrayList<Comment>();
            List<Comment> sortedByDateComments = new ArrayList<Comment>(subject.getComments());
            Collections.sort(sortedByDateComments, byDateComparator);
            for (Comment comment : sortedByDateComments) {
                if (comment.isRoot()) {
                    rootComments.add(comment);
                }
            }
            evalCommentNodes(commentNodes, 0, rootComments);
        }
        return commentNodes;
    }

    /**
     * Depth-first, parent before children, one DAO query per comment: root A with reply B, which
     * has reply C, gives (A,0), (B,1), (C,2); there is no depth cap here.
     */
    public void evalCommentNodes(List<CommentNode> result, int level, List<Comment> branch) {
        for (Comment comment : branch) {
            result.add(new CommentNode(comment, level));
            List<Comment> comments = daoManager.getDao(CommentDao.class).findChildren(comment.getRealClass(), comment.getId());
            if (comments.size() != 0) {
                evalCommentNodes(result, level + 1, comments);
            }
        }
    }

    /**
     * Indents 20 pixels per level plus 20, e.g. level 0 gives 20 and level 2 gives 60.
     */
    public int getLevelPadding() {
        return (node.getLevel() + 1) * 20;
    }

    public void setParentCommentId(Long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public Long getParentCommentId() {
        return parentCommentId;
    }

    /**
     * Needs both url and id; if either is missing or empty the request ends with 404, and an id
     * that is not a number throws NumberFormatException.
     */
    @Transactional
    void onReport() {
        String url = request.getParameter("url");
        String idString = request.getParameter("id");
        String complaintText = request.getParameter("complaintText");
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(idString)) {
            Long id = Long.parseLong(idString);
            commentService.complain(subject, id, url, complaintText, getUser());
        } else {
            throw new HttpException(404);
        }
    }


    public String getReportURL() {
        return resources.createEventLink("report").toURI();
    }

    public String getPageURL() {
        return request.getContextPath() + request.getPath();
    }

    /**
     * An empty style, so the reply form stays visible, only for the node whose id equals
     * commentWithError; every other node gets display:none.
     */
    public String getResponseToDisplayStyle() {
        return node.getComment().getId().equals(commentWithError) ?
                "" :
                "display:none;";
    }

    public String getResponseURL() {
        return resources.createEventLink("response").toURI();
    }

    /**
     * Anonymous posters are checked first, and that check uses up the captcha token even when the
     * text then turns out to be empty, so a retry needs a new captcha.
     */
    @Transactional
    public StreamResponse onResponse() {
        if (isAnonymouse() && !checkKaptcha()) {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("success", false);
            jsonResult.put("errors", resources.getMessages().get("kaptcha.error"));
            return new JSONStreamResponse(jsonResult);
        }
        String anonAuthor = request.getParameter("anonAuthor");
        Long commentId = null;
        String commentParameter = request.getParameter("commentId");
        if (commentParameter != null) {
            commentId = Long.parseLong(commentParameter);
        }
        String commentText = request.getParameter("text");
        if (StringUtils.isEmpty(commentText)) {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("success", false);
            jsonResult.put("errors", "Комментарий не может быть пустым.");
            return new JSONStreamResponse(jsonResult);
        }
        // level is the parent's depth sent by the client; the new comment is drawn one deeper,
        // e.g. level 2 gives 3, and with no level it is drawn as a root at 0.
        String levelParameter = request.getParameter("level");
        Integer level = null;
        if (levelParameter != null) {
            level = Integer.parseInt(levelParameter);
        }
        Comment comment = commentService.createComment(commentText, getUser(), anonAuthor, commentId, subject);
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("success", true);
        jsonResult.put("html", renderNode(comment, level == null ? 0 : level + 1));
        jsonResult.put("parentId", comment.getParentId());
        jsonResult.put("id", comment.getId());
        return new JSONStreamResponse(jsonResult);
    }

    /**
     * The client sends back the encrypted string it got from onUpdateKaptcha and the answer it
     * typed; the answer is encrypted with the same key and must give exactly that string.
     */
    private boolean checkKaptcha() {
        String kaptchaValue = request.getParameter("kaptchaValue");
        String encryptedText = request.getParameter("kaptchaText");
        if (encryptedText != null && kaptchaValue != null) {
            // Сравниваем зашифрованный ответ с зашифрованным текстом капчи
            String input = encrypt(kaptchaValue);
            // A solved captcha is good once, and only while it is fresh.
            Long issued = encryptedText.equals(input) ? KAPTCHA_TOKENS.remove(encryptedText) : null;
            return issued != null && System.currentTimeMillis() - issued < KAPTCHA_LIFETIME;
        } else {
            return false;
        }
    }

    public String getUpdateKaptchaURL() {
        return resources.createEventLink("updateKaptcha").toURI();
    }

    /**
     * Makes new captcha text, drops tokens older than KAPTCHA_LIFETIME so the map cannot grow
     * without limit, and records the new encrypted text with the time it was issued.
     */
    public StreamResponse onUpdateKaptcha() {
        JSONObject jsonResult = new JSONObject();
        String text = coreKaptchaProducer.createText();
        String encryptedText = encrypt(text);
        long now = System.currentTimeMillis();
        // Captchas nobody solved in time are forgotten.
        for (Iterator<Long> issued = KAPTCHA_TOKENS.values().iterator(); issued.hasNext();) {
            if (now - issued.next() >= KAPTCHA_LIFETIME) {
                issued.remove();
            }
        }
        KAPTCHA_TOKENS.put(encryptedText, now);
        // The encrypted text is the image event's context, so the image can be drawn later without
        // keeping the plain text on the server; the client gets the same string to send back with
        // its answer.
        jsonResult.put("imageURL", resources.createEventLink(
                EVENT_NAME, encryptedText).toAbsoluteURI());
        jsonResult.put("text", encryptedText);
        return new JSONStreamResponse(jsonResult);
    }

    /**
     * The template gets the comment, its depth and this component as helper.
     */
    private String renderNode(Comment comment, int level) {
        Map<String, Object> model = Maps.newHashMap();
        model.put("comment", comment);
        model.put("level", level);
        model.put("helper", this);
        return ftlRenderer.process(model, "classpath:/templates/freemarker/CommentsTreeNodeV3");
    }

    public String getCommentNode() {
        return renderNode(node.getComment(), node.getLevel());
    }

    public String getCheckNewCommentsURL() {
        return resources.createEventLink("checkNewCommentsURL").toURI();
    }

    /**
     * Read state is kept in a CommentViewLog per user and subject, matched by the subject's simple
     * class name and its id, which is stored in the commentId field; anonymous users or a missing
     * subject get an empty result.
     */
    @Transactional
    public StreamResponse onCheckNewCommentsURL() {
        User user = userService.getCurrentUser();
        List<Comment> notRead = Lists.newArrayList();
        if (user != null && subject != null) {
            String clazz = subject.getClass().getSimpleName();
            Long id = subject.getId();
            CommentViewLog log;
            List<CommentViewLog> list = daoManager.getGenericDao().findAll(
                    CommentViewLog.class,
                    new DefaultFilter().eq("clazz", clazz).eq("commentId", id).eq("user", user));
            if (list.size() > 0) {
                log = list.get(0);
            } else {
                log = new CommentViewLog();
                log.setClazz(clazz);
                log.setCommentId(id);
                log.setUser(user);
                // A first visit starts from the epoch, so every existing comment counts as unread.
                log.setLastDate(new Date(0));
                daoManager.getGenericDao().save(log);
            }
            notRead = daoManager.getDao(CommentDao.class).findNotRead(subject, log.getLastDate());
            logger.info("New comment found: {}", notRead.size());
            // Moved to now after the query, so the next poll only reports comments newer than this
            // one.
            log.setLastDate(new Date());
        }
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("newCommentsCount", notRead.size());
        JSONArray commentsId = new JSONArray();
        for (Comment comment : notRead) {
            commentsId.put(comment.getId());
        }
        jsonResult.put("newComments", commentsId);
        JSONArray renderedComments = new JSONArray();
        for (Comment comment : notRead) {
            JSONObject renderedComment = new JSONObject();
            renderedComment.put("id", comment.getId());
            renderedComment.put("parentId", comment.getParentId());
            renderedComment.put("html", renderNode(comment, findLevel(comment)));
            renderedComments.put(renderedComment);
        }
        jsonResult.put("renderedComments", renderedComments);
        return new JSONStreamResponse(jsonResult);
    }

    // Находим уровень комментария, корневой - 0, не больше MAX_LEVELS
    private int findLevel(Comment comment) {
        int level = 0;
        while (comment.getParentId() != null && level < MAX_LEVELS) {
            comment = daoManager.getGenericDao().findById(comment.getClass(), comment.getParentId());
            level++;
        }
        return level;
    }

    /**
     * Draws the image for whatever string arrives as context without looking in KAPTCHA_TOKENS; a
     * string that cannot be decoded or decrypted ends in a RuntimeException from decrypt.
     */
    @OnEvent(EVENT_NAME)
    public StreamResponse onKaptchaImage(String encryptedText) {
        String text = decrypt(encryptedText);
        BufferedImage kapatchImage = coreKaptchaProducer.createImage(text);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ImageIO.write(kapatchImage, "jpg", byteArrayOutputStream);
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            // The image is encoded to JPEG in memory first, so an encoding failure shows up here
            // rather than halfway through the response.
            return new JPEGInline(bais, new String[]{null});
        } catch (IOException e) {
            // Не сможет закодировать в массив байт. Шлем дальше.
            throw new RuntimeException(e);
        }
    }

    /**
     * Null text gives null; otherwise the bytes are encrypted with the shared key and
     * Base64-encoded, and checkKaptcha depends on the same text always giving the same string.
     */
    private String encrypt(String text) {
        try {
            byte[] key = getKey();
            if (text == null) {
                return null;
            }
            byte[] result = CryptoUtils.encrypt(text.getBytes(), key, ALGORITHM_NAME);
            return EncodingUtils.toBase64String(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands out a copy so that no caller can change the shared key.
     */
    private byte[] getKey() {
        return KAPTCHA_KEY.clone();
    }

    private static byte[] createKey() {
        byte[] result = new byte[8];
        new SecureRandom().nextBytes(result);
        return result;
    }

    private String decrypt(String text) {
        try {
            byte[] key = getKey();
            byte[] shifr = EncodingUtils.base64ToArray(text);
            byte[] result = CryptoUtils.decrypt(shifr, key, ALGORITHM_NAME);
            return new String(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns each newline into a paragraph break, e.g. "a\nb" becomes "a</p><p>b".
     */
    public String format(String text) {
        return text == null ? null : text.replaceAll("\n", "</p><p>");
    }

    public String fullDate(Date date) {
        return dateService.getFullDateAndTime(date);
    }

    public boolean isLimited() {
        return limit > 0;
    }

    /**
     * The newest limit comments, oldest first: with five comments and limit 2 the last two are
     * returned; with limit 0 the sublist is empty.
     */
    public List<Comment> getComments() {
        List<Comment> sortComments = new ArrayList<Comment>(subject.getComments());
        Collections.sort(sortComments, byDateComparator);
        return sortComments.subList(Math.max(0, sortComments.size() - limit), sortComments.size());
    }

    /**
     * Limited view draws only two depths: 0 for a root and 1 for any reply, however deep it is.
     */
    public String getLimitedCommentNode() {
        return renderNode(comment, comment.getParentId() == null ? 0 : 1);
    }

    /**
     * Walks parent links up to the root with no depth cap, one DAO lookup per step.
     */
    public Long getRootCommentId() {
        Comment commentTree = comment;
        while (commentTree.getParentId() != null) {
            commentTree = daoManager.getGenericDao().findById(comment.getRealClass(), commentTree.getParentId());
        }
        return commentTree.getId();
    }

    public String getRejectedReason(Comment comment) {
        if (StringUtils.isEmpty(comment.getReason())) {
            return COMMENT_DELETED;
        } else {
            return String.format(COMMENT_DELETED_BY_REASON, comment.getReason());
        }
    }

}
