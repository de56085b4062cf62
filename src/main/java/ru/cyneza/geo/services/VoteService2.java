/*
 * Contract for recording a user's vote on a Votable subject: up, down, or with an explicit power.
 * Each call returns the new rating.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social2.Votable;

/**
 * Votes of users for a subject; each returns the subject's rating after the vote.
 */
public interface VoteService2 {

    int voteUp(Votable<?> subject, User user);

    int voteDown(Votable<?> subject, User user);

    int vote(Votable<?> subject, User user, int power);
}
