/*
 * Base for message factories. It keeps the view ports and implements showMessage and the overloads
 * that take default arguments. Subclasses build the lines and implement timed showing, hiding and
 * updating by uid. The defaults are 5000 to show, 1000 to fade and 300 to hide.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows messages in the registered view ports. The one-argument show methods give the message a
 * default timeout; hideMessage(uid) fades it out over a short default time.
 */
public abstract class AbstractMessageFactory {

    private static final long DEFAULT_TIMEOUT = 5000;
    private static final long DEFAULT_FADE_TIME = 1000;
    private static final long DEFAULT_HIDING_TIME = 300;

    /**
     * Copy-on-write, so showMessage can iterate while another thread registers a port; each show
     * reaches the ports present when it starts.
     */
    private final List<MessageViewPort> messageViewPorts = new CopyOnWriteArrayList<MessageViewPort>();

    public void addMessageViewPort(MessageViewPort messageViewPort) {
        messageViewPorts.add(messageViewPort);
    }

    public Iterable<MessageViewPort> getMessageViewPorts() {
        return messageViewPorts;
    }

    /**
     * The same message goes to every port, and its uid is returned for later hideMessage or
     * updateMessage calls.
     */
    public long showMessage(Message message) {
        for (MessageViewPort mp : messageViewPorts) {
            mp.addMessage(message);
        }
        return message.getUID();
    }

    public long showErrorMessage(String text) {
        return showErrorMessage(text, DEFAULT_TIMEOUT, DEFAULT_FADE_TIME);
    }

    public long showInfoMessage(String text) {
        return showInfoMessage(text, DEFAULT_TIMEOUT, DEFAULT_FADE_TIME);
    }

    public void hideMessage(long uid) {
        hideMessage(uid, DEFAULT_HIDING_TIME);
    }

    public abstract long showErrorMessage(String text, long timeout, long fadetime);

    public abstract long showInfoMessage(String text, long timeout, long fadetime);

    public abstract long showTemporalInfoMessage(String text);

    public abstract long showTemporalErrorMessage(String text);

    public abstract void hideMessage(long uid, long hidingTime);

    public abstract void updateMessage(long uid, String text);
}
