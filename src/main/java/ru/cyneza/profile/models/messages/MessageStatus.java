/*
 * A read flag for profile messages. Keep the constant order, since stored rows use the ordinals.
 */
package ru.cyneza.profile.models.messages;

/**
 * Whether the receiver has read a message; stored by ordinal, NEW being 0.
 */
public enum MessageStatus {
    NEW, READ
}
