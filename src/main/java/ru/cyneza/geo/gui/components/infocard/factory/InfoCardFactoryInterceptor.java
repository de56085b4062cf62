/*
 * One callback, called with each built card, so an implementation can adjust the card, for example
 * by adding close actions.
 */
package ru.cyneza.geo.gui.components.infocard.factory;

import ru.cyneza.geo.gui.components.infocard.JInfoCard;

/**
 * Hears each card InfoCardFactory builds, before it is handed out.
 */
public interface InfoCardFactoryInterceptor {

    void afterCardCreation(JInfoCard card);
}
