/*
 * Persists an administration message as a ProfileMessage subtype with no fields of its own.
 */
package ru.cyneza.profile.models.messages;

import javax.persistence.Entity;

/**
 * A message from the portal's administration.
 */
@Entity
public class SystemMessage extends ProfileMessage {
    private static final long serialVersionUID = 1L;
}
