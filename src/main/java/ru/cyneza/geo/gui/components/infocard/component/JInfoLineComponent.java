/*
 * Wraps the given fragment in html tags so Swing renders it as HTML, and hides the label when the
 * fragment is null or empty.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import javax.swing.JLabel;

import ru.cyneza.geo.gui.style.Style;

/**
 * A text part of a card, in HTML; a part with no text is hidden.
 */
public class JInfoLineComponent extends JLabel {

    private static final long serialVersionUID = 1L;

    public JInfoLineComponent(String html, Style style) {
        super(html == null ? null : "<html>" + html + "</html>");
        setFont(style.getTextFont());
        setVisible(html != null && html.length() > 0);
    }

    /**
     * The & is replaced first so the entities added next are not escaped again: a<b&c becomes
     * a&lt;b&amp;c, and null becomes an empty string.
     */
    protected static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
