/*
 * Holds the caption panel and toggles it together with a thumbnail placed elsewhere:
 * setAdditionsVisible shows or hides both, and first showing the thumbnail is what starts its
 * photo load.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.cyneza.geo.gui.style.Style;

/**
 * The extra part of a card, folded away at first: the photo and its caption. The card's "more"
 * button folds it out and in.
 */
public class JAddPanelComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Set from outside and never added to this panel; while null only the caption panel is
     * toggled.
     */
    private JThumbnailComponent thumbnailComponent;

    public JAddPanelComponent(Style style) {
        super(new BorderLayout());
        setOpaque(false);
        JLabel caption = new JLabel("Фото объекта");
        caption.setFont(style.getTextFont());
        add(caption);
        // Starts hidden, so isAdditionsVisible is false until the first toggle.
        super.setVisible(false);
    }

    public void setThumbnailComponent(JThumbnailComponent thumbnailComponent) {
        this.thumbnailComponent = thumbnailComponent;
    }

    public boolean isAdditionsVisible() {
        return isVisible();
    }

    public void setAdditionsVisible(boolean visible) {
        setVisible(visible);
        if (thumbnailComponent != null) {
            thumbnailComponent.setVisible(visible);
        }
    }
}
