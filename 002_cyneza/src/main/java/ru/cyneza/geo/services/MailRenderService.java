package ru.cyneza.geo.services;

/**
 * Renders and queues portal mails; bound by PortalModule.
 */
public class MailRenderService {
}
