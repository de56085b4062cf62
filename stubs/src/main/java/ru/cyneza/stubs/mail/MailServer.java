// Stand-in for the remote mail server (mailServer.remouteAddress), which can't be had here:
// accepts the posted form key, address, title, body when the key is the one it was given, and
// keeps the mails in its mailbox (and, when given a folder, writes each as a file there).
package ru.cyneza.stubs.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.cyneza.stubs.StubServer;

public class MailServer extends StubServer {

    private final List<Mail> mailbox = new ArrayList<Mail>();

    public MailServer(InetSocketAddress address, String path, final String authorizationKey, final File folder)
            throws IOException {
        super(address);
        getServer().createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
                if (!authorizationKey.equals(form.get("key"))) {
                    send(exchange, 403, "text/plain; charset=UTF-8", "Wrong key".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Mail mail = new Mail(form.get("address"), form.get("title"), form.get("body"));
                synchronized (mailbox) {
                    mailbox.add(mail);
                    if (folder != null) {
                        folder.mkdirs();
                        Files.write(new File(folder, "mail-" + mailbox.size() + ".txt").toPath(),
                                ("To: " + mail.address + "\nSubject: " + mail.title + "\n\n" + mail.body)
                                        .getBytes(StandardCharsets.UTF_8));
                    }
                }
                send(exchange, 200, "text/plain; charset=UTF-8", "sent".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The mails accepted so far, oldest first. */
    public List<Mail> getMails() {
        synchronized (mailbox) {
            return new ArrayList<Mail>(mailbox);
        }
    }

    public static class Mail {
        public final String address;
        public final String title;
        public final String body;

        Mail(String address, String title, String body) {
            this.address = address;
            this.title = title;
            this.body = body;
        }
    }
}
