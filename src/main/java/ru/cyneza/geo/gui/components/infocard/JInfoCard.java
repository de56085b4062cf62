/*
 * Builds a floating card from a BorderLayout panel: the header of title and close button sits in
 * NORTH, and CENTER holds either the content pane or, once minimized, a separate minimized
 * component. A click on the title calls setMinimized, which swaps the CENTER child and calls
 * refresh so the card resizes to fit. A click on the close button calls close, which runs every
 * close action in the order they were added before detaching the card. Callers fill the card
 * through getContentPane, because the card's own CENTER slot gets swapped.
 */
package ru.cyneza.geo.gui.components.infocard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.cyneza.geo.gui.JImageButton;
import ru.cyneza.geo.gui.style.Style;

/**
 * A card laid over the map: a title bar with a close button over a content pane. A click on the
 * title minimizes the card to its minimized component and back. Closing runs the close actions
 * and takes the card off its parent.
 */
public class JInfoCard extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Also the click target for minimizing; in the header's CENTER it spans the width left of the
     * close button.
     */
    private final JLabel title = new JLabel();
    private final JPanel contentPane = new JPanel();
    /**
     * Runs in order of adding each time close is called; nothing here removes entries, so a second
     * close runs them all again.
     */
    private final List<Runnable> closeActions = new ArrayList<Runnable>();
    /**
     * Null until set; while null the card cannot be minimized.
     */
    private Component minimizedComponent;
    /**
     * True while minimizedComponent, not contentPane, fills the center.
     */
    private boolean minimized;

    public JInfoCard(Style style) {
        super(new BorderLayout());
        setBackground(style.getCardBackground());
        // A line border in the link colour outside inner padding of 4 pixels on top and 6 on the
        // other sides.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(style.getLinkColor()),
                BorderFactory.createEmptyBorder(4, 6, 6, 6)));
        title.setFont(style.getTitleFont());
        title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setMinimized(!minimized);
            }
        });
        JImageButton close = new JImageButton(style.getCloseIcon(), style);
        close.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                close();
            }
        });
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(title, BorderLayout.CENTER);
        header.add(close, BorderLayout.EAST);
        contentPane.setOpaque(false);
        // super.add keeps the header and content pane in the card's own BorderLayout even if a
        // subclass overrides this same add method.
        super.add(header, BorderLayout.NORTH);
        super.add(contentPane, BorderLayout.CENTER);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText();
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    public void setMinimizedComponent(Component minimizedComponent) {
        this.minimizedComponent = minimizedComponent;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setMinimized(boolean minimized) {
        // Returns early with no minimized component or when the state already matches, so the swap
        // below never removes a child that is absent; a second setMinimized(true) does nothing.
        if (minimizedComponent == null || this.minimized == minimized) {
            return;
        }
        this.minimized = minimized;
        // Only the CENTER child is swapped; the content pane keeps its children while it is out of
        // the card.
        remove(minimized ? contentPane : minimizedComponent);
        super.add(minimized ? minimizedComponent : contentPane, BorderLayout.CENTER);
        // The card takes the new preferred size, so a tall content pane swapped for a one-line
        // component shrinks the card.
        refresh();
        repaint();
    }

    public void addCloseAction(Runnable action) {
        closeActions.add(action);
    }

    public void close() {
        for (Runnable action : closeActions) {
            action.run();
        }
        // The card is detached only after the actions, so they still see it attached; with no
        // parent only the actions run.
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            // Repaints the parent so the area the card covered is drawn again.
            parent.repaint();
        }
    }

    /**
     * Sizes the card to its content again, for a card placed without a layout manager.
     */
    public void refresh() {
        // The card is sized explicitly because nothing else sizes it in such a parent; revalidate
        // then lays out its children at that size.
        setSize(getPreferredSize());
        revalidate();
    }
}
