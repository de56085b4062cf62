/*
 * A two-state read flag, NEW or READ, for profile log entries.
 */
package ru.cyneza.profile.models.logs;

/**
 * Whether the owner of a profile log entry has seen it.
 */
public enum LogStatus {
    NEW, READ
}
