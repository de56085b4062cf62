/*
 * Project Dao of contacts, with only the inherited Long-keyed operations.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.contact.Contact;

public interface ContactDao extends Dao<Contact> {
}
