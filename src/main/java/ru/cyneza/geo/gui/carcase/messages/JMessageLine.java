/*
 * Panel holding one label in the style's colours. Every line gets a uid unique within the process,
 * and its life is one deadline checked by isAlive. paint compares the time left with fadetime and
 * draws the line translucent as the deadline nears, so a view port that repaints on a timer shows
 * it fading.
 */
package ru.cyneza.geo.gui.carcase.messages;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message line. A temporal line lives until it is hidden; one with a timeout lives that long
 * and fades out over its last fadetime milliseconds.
 */
public class JMessageLine extends JPanel implements Message {

    private static final long serialVersionUID = 1L;
    private static final AtomicLong uids = new AtomicLong();

    private final long uid = uids.incrementAndGet();
    private final JLabel label;
    /**
     * Long.MAX_VALUE keeps a temporal line alive; volatile, so a deadline set on one thread is
     * seen by the painting thread.
     */
    private volatile long deadline = Long.MAX_VALUE;
    private volatile long fadetime;

    public JMessageLine(MessageStyle style, String text) {
        super(new BorderLayout());
        label = new JLabel(text);
        label.setForeground(style.getForeground());
        add(label);
        setBackground(style.getBackground());
        setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    }

    public JMessageLine(MessageStyle style, String text, long timeout, long fadetime) {
        this(style, text);
        this.fadetime = fadetime;
        deadline = System.currentTimeMillis() + timeout;
    }

    @Override
    public long getUID() {
        return uid;
    }

    @Override
    public void setTimeToLife(long time) {
        // The fade takes the whole remaining life, so it starts at once: with 300, the line is at
        // half opacity after 150.
        fadetime = time;
        deadline = System.currentTimeMillis() + time;
    }

    @Override
    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public boolean isAlive() {
        return System.currentTimeMillis() < deadline;
    }

    @Override
    public void paint(Graphics g) {
        long left = deadline - System.currentTimeMillis();
        // Opacity is the time left over fadetime, floored at 0: with fadetime 1000 and 250 left,
        // alpha is 0.25. The composite is set on a disposed copy, so the caller's Graphics keeps
        // its own composite.
        if (left < fadetime) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, (float) left / fadetime)));
            super.paint(g2);
            g2.dispose();
        } else {
            super.paint(g);
        }
    }
}
