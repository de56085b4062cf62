/*
 * Passes each mail straight to RemouteMailService within the same call.
 */
package ru.cyneza.geo.services;

/**
 * Renders and queues portal mails; bound by PortalModule. A mail is handed to the remote mail
 * server (RemouteMailService).
 */
public class MailRenderService {

    private final RemouteMailService remouteMailService;

    public MailRenderService(RemouteMailService remouteMailService) {
        this.remouteMailService = remouteMailService;
    }

    public void addMail(String subject, String body, String email) {
        // Argument order differs: sendMail takes the recipient first, then subject and body, while
        // addMail takes the address last.
        remouteMailService.sendMail(email, subject, body);
    }
}
