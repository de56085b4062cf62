/*
 * Contract between factories, view ports and lines: a uid to find the line again, text and life
 * control, and the component to show.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.Component;

/**
 * One line in the message view ports, found again by its uid.
 */
public interface Message {

    long getUID();

    /**
     * The message fades out over this time from now and is then removed.
     */
    void setTimeToLife(long time);

    void setText(String text);

    Component getComponent();

    boolean isAlive();
}
