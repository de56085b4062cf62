/*
 * Reads a person's profile messages, deletes them and sends system messages. Queries go to
 * MessagesDao, and writes go to the generic DAO; both come from the shared DaoManager. A deletion
 * either removes the message or only sets a deleted flag for one side. A message is removed
 * outright when the other side has no person attached; otherwise the flag is set and the message
 * is saved. getSender picks a display name by the message's runtime type.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import java.util.List;

import ru.cyneza.geo.dao.MessagesDao;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.services.MessagesService;
import ru.cyneza.profile.models.messages.MessageStatus;
import ru.cyneza.profile.models.messages.ProfileMessage;
import ru.cyneza.profile.models.messages.SystemMessage;
import ru.cyneza.profile.models.messages.UserMessage;

public class MessagesServiceImpl implements MessagesService {
    private DaoManager daoManager;

    public MessagesServiceImpl(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public List<ProfileMessage> getAllMessages(Person forPerson) {
        return daoManager.getDao(MessagesDao.class).getAllMesages(forPerson);
    }

    @Override
    public List<ProfileMessage> getAllMessagesWhithStatus(Person forPerson, MessageStatus status) {
        return daoManager.getDao(MessagesDao.class).getAllMesagesWhithStatus(forPerson, status);
    }

    @Override
    public List<UserMessage> getAllOutputMessages(Person fromPerson) {
        return daoManager.getDao(MessagesDao.class).getAllMesagesFromPerson(fromPerson);
    }

    @Override
    public String getSender(ProfileMessage profileMessage) {
        if (profileMessage instanceof UserMessage) {
            Person fromPerson = ((UserMessage) profileMessage).getFromPerson();
            return fromPerson == null ? null : fromPerson.getUser().getLogin();
        } else if (profileMessage instanceof SystemMessage) {
            return "Администрация";
        }
        return null;
    }


    @Override
    public long getNotReadedMessagesCount(Person person) {
        return daoManager.getDao(MessagesDao.class).findNotReadedCount(person);
    }

    @Override
    @Transactional
    public void removeMessage(ProfileMessage profileMessage) {
        daoManager.getGenericDao().remove(profileMessage);
    }

    @Override
    @Transactional
    public void deleteMessageByReceiver(ProfileMessage profileMessage) {
        if (profileMessage instanceof UserMessage && ((UserMessage) profileMessage).getFromPerson() == null) {
            removeMessage(profileMessage);
        } else {
            profileMessage.setDeletedByReceiver(true);
            daoManager.getGenericDao().save(profileMessage);
        }
    }

    @Override
    @Transactional
    public void deleteMessageBySender(ProfileMessage profileMessage) {
        if (profileMessage instanceof UserMessage) {
            if (profileMessage.getForPerson() == null) {
                removeMessage(profileMessage);
            } else {
                UserMessage userMessage = (UserMessage) profileMessage;
                userMessage.setDeletedBySender(true);
                daoManager.begin();
                daoManager.getGenericDao().save(userMessage);
                daoManager.commit();
            }
        } else {
            removeMessage(profileMessage);
        }
    }

    @Override
    @Transactional
    public void sendSystemMessage(Person forPerson, String theme, String text) {
        SystemMessage message = new SystemMessage();
        message.setForPerson(forPerson);
        message.setMessageStatus(MessageStatus.NEW);
        message.setTheme(theme);
        message.setText(text);
        daoManager.getGenericDao().save(message);
    }
}
