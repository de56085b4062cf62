/*
 * Daosupport DAO of a person's profile messages. It gives total and unread counts, lists all
 * messages or those with a status, and lists the user messages sent by a person.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.Person;
import ru.cyneza.profile.models.messages.MessageStatus;
import ru.cyneza.profile.models.messages.ProfileMessage;
import ru.cyneza.profile.models.messages.UserMessage;

public interface MessagesDao extends Dao<Long, ProfileMessage> {

    long findCount(Person forPerson);
    long findNotReadedCount(Person forPerson);
    List<ProfileMessage> getAllMesages(Person forPerson);
    List<ProfileMessage> getAllMesagesWhithStatus(Person forPerson, MessageStatus status);
    List<UserMessage> getAllMesagesFromPerson(Person fromPerson);
}
