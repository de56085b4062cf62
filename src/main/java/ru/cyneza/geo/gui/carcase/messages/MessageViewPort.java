/*
 * Stacks message components vertically over a transparent background. addMessage records the
 * message and adds its component on the event thread, starting the timer. Each 50 ms tick drops
 * dead messages, repaints so fading ones update, and stops the timer once none are left.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

import ru.cyneza.geo.gui.JUtils;

/**
 * Transparent panel that stacks message lines. A timer repaints the fading lines and removes the
 * ones whose time is over. The message list is its own lock.
 */
public class MessageViewPort extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int TICK = 50;

    /**
     * Synchronized, since addMessage may run on any thread while ticks read the list on the event
     * thread. Iterating must hold the list's lock, as removeDeadMessages does.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private final Timer timer;

    public MessageViewPort() {
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        timer = new Timer(TICK, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeDeadMessages();
            }
        });
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(final Message message) {
        messages.add(message);
        JUtils.executeOrInvokeLater(new Runnable() {
            @Override
            public void run() {
                add(message.getComponent());
                revalidate();
                repaint();
                timer.start();
            }
        });
    }

    private void removeDeadMessages() {
        synchronized (messages) {
            for (Iterator<Message> i = messages.iterator(); i.hasNext();) {
                Message m = i.next();
                if (!m.isAlive()) {
                    i.remove();
                    remove(m.getComponent());
                }
            }
            if (messages.isEmpty()) {
                timer.stop();
            }
        }
        // Runs on every tick, even when nothing was removed, because the repaint is what moves
        // each fade forward.
        revalidate();
        repaint();
    }
}
