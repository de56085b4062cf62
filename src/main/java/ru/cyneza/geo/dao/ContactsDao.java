package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.contact.Contact;

/**
 * Интерфейс для работы с информацией о контактах.
 * 
 * 
 */
public interface ContactsDao extends com.googlecode.daosupport.dao.Dao<Long, Contact> {
	
	/**
	 * Возвращает количество телефонов для перчня идентификаторов.
	 */
	public long getPhonesCount(List<Long> ids);

	/**
	 * Возвращает количество сайтов для перчня идентификаторов.
	 */
	public long getSiteCount(List<Long> ids);
	
	/**
	 * Возвращает контакты заданного типа.
	 * 
	 * @param <T> тип контактных данных.
	 * @param clazz класс типа контактных данных.
	 * @param abstractOrganizationId идентификатор организации. 
	 * @return список контактных данных.
	 */
	public <T> List<T> getContacts(Class<T> clazz, long abstractOrganizationId);
}
