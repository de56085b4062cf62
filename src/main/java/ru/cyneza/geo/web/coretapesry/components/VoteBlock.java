/*
 * Vote buttons for any Votable entity, whose concrete class is passed in as a parameter. Each
 * action reloads the entity of that class by the id in the event and records the current user's up
 * or down vote through the vote service. It stores the returned rating on the subject, which then
 * shows the new value. getRatingZoneClientId gives each subject its own zone id, so several blocks
 * can share one page.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.AjaxMethod;
import com.googlecode.lightstack.annotations.Transactional;

import java.io.Serializable;

import javax.annotation.Resource;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.VoteService2;

public class VoteBlock {

    @Property
    @Parameter(allowNull = false, required = true)
    private Votable<Serializable> subject;

    @Property
    @Parameter(allowNull = false, required = true)
    private Class<? extends Votable<Serializable>> clazz;

    @Resource
    private VoteService2 voteService;

    @Property
    @Resource
    private UserService userService;

    @Resource
    private DaoManager daoManager;

    @Transactional
    @AjaxMethod("ratingZone")
    public Object onActionFromVoteUp(long id) {
        // The entity is reloaded by id from the event rather than reusing the subject parameter,
        // so the vote is applied to the stored row inside this transaction.
        subject = (Votable<Serializable>) daoManager.getGenericDao().findById(clazz, id);
        int newRaiting = voteService.voteUp(subject, userService.getCurrentUser());
        subject.setRating(newRaiting);
        return null;
    }

    @Transactional
    @AjaxMethod("ratingZone")
    public Object onActionFromVoteDown(long id) {
        subject = (Votable<Serializable>) daoManager.getGenericDao().findById(clazz, id);
        int newRaiting = voteService.voteDown(subject, userService.getCurrentUser());
        subject.setRating(newRaiting);
        return null;
    }

    public String getRatingZoneClientId(){
        // Built from the subject's id, e.g. subject 42 gives "ratingZone_42".
        return "ratingZone_" + subject.getId();
    }
}
