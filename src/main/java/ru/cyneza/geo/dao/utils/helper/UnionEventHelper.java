/*
 * Pairs loaded event entities with their brief information records by id, producing one combined
 * object per event. Both methods index their inputs in hash maps keyed by id, then walk a driving
 * list so the output follows its order. A missing match leaves the matching field null. Every
 * event must implement Markable, since each one is cast to it to get its id.
 */
package ru.cyneza.geo.dao.utils.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.internal.models.BriefInformationMovieEvent;
import ru.cyneza.geo.dao.internal.models.BriefInformationOtherEvent;
import ru.cyneza.geo.dao.internal.models.MovieEventInformation;
import ru.cyneza.geo.dao.internal.models.OtherEventInformation;
import ru.cyneza.geo.models.social.Markable;
import ru.cyneza.geo.playbill.models.MovieEvent;
import ru.cyneza.geo.playbill.models.OtherEvent;

public class UnionEventHelper
{
    public static List<MovieEventInformation> createMovieEventInformation(List<MovieEvent> movies, List<BriefInformationMovieEvent> information)
    {
        // If two records share a movie id, the later one wins.
        Map<Long, BriefInformationMovieEvent> timeInformationMap = new HashMap<>(information.size());
        for (BriefInformationMovieEvent br : information)
        {
            timeInformationMap.put(br.getMovieId(), br);
        }

        Map<Long, MovieEvent> moviesHash = new HashMap<>();
        for (MovieEvent m : movies)
        {
            moviesHash.put(((Markable) m).getId(), m);
        }

        List<MovieEventInformation> result = new ArrayList<>();
        // Output follows the order of movies. The moviesHash lookup returns the movie itself
        // unless another movie shares its id, in which case the last movie with that id is set.
        for (MovieEvent m : movies)
        {
            MovieEventInformation mei = new MovieEventInformation();
            mei.setBriefInformationMovieEvent(timeInformationMap.get(((Markable) m).getId()));
            mei.setMovieEvent(moviesHash.get(((Markable) m).getId()));
            result.add(mei);
        }
        return result;
    }

    public static List<OtherEventInformation> createOtherEventInformation(List<Long> eventIds, List<OtherEvent> events, List<BriefInformationOtherEvent> informations)
    {
        HashMap<Long, BriefInformationOtherEvent> informationsMap = new HashMap<>(eventIds.size());
        for (BriefInformationOtherEvent bioe : informations)
        {
            informationsMap.put(bioe.getEventId(), bioe);
        }

        HashMap<Long, OtherEvent> eventsMap = new HashMap<>(eventIds.size());
        for (OtherEvent oe : events)
        {
            eventsMap.put(((Markable) oe).getId(), oe);
        }

        List<OtherEventInformation> result = new ArrayList<>(eventIds.size());

        // Output is ordered by eventIds, not by events. An id with no loaded event or information
        // still gets an entry, with null in that field. Events whose ids are not in eventIds are
        // dropped.
        for (Long eventId : eventIds)
        {
            OtherEventInformation oei = new OtherEventInformation();
            oei.setBriefInformationOtherEvent(informationsMap.get(eventId));
            oei.setOtherEvent(eventsMap.get(eventId));
            result.add(oei);
        }

        return result;
    }
}
