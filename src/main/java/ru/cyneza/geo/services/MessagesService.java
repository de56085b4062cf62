/*
 * Contract for profile messages covering three groups of operations. It lists received messages,
 * all of them or only those with one status, and lists sent ones. It counts unread messages,
 * deletes a message from the receiver's or the sender's side or removes it entirely, and sends
 * system messages with a theme and text.
 */
package ru.cyneza.geo.services;

import java.util.List;

import ru.cyneza.geo.models.Person;
import ru.cyneza.profile.models.messages.MessageStatus;
import ru.cyneza.profile.models.messages.ProfileMessage;
import ru.cyneza.profile.models.messages.UserMessage;

/**
 * Messages of the personal profile: inbox, outbox and messages from the administration.
 */
public interface MessagesService {

    List<ProfileMessage> getAllMessages(Person forPerson);

    List<ProfileMessage> getAllMessagesWhithStatus(Person forPerson, MessageStatus status);

    List<UserMessage> getAllOutputMessages(Person fromPerson);

    /**
     * Gives the sender as a display string rather than as an entity.
     */
    String getSender(ProfileMessage profileMessage);

    long getNotReadedMessagesCount(Person person);

    void removeMessage(ProfileMessage profileMessage);

    void deleteMessageByReceiver(ProfileMessage profileMessage);

    void deleteMessageBySender(ProfileMessage profileMessage);

    void sendSystemMessage(Person forPerson, String theme, String text);
}
