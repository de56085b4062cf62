/*
 * JTabbedPane with its own UI delegate. addClosableTab appends the tab, puts a JClosableTab header
 * on it, removes the tab when the header closes, and starts the header's opening animation.
 * ChromeTabbedPaneUI asks each ChromeTab header's painter for its width, capped at an equal share
 * of the pane.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.jdesktop.animation.timing.Animator;

import ru.cyneza.geo.gui.carcase.tabbedpane.abstracts.ClosableTab;
import ru.cyneza.geo.gui.style.Style;

/**
 * Tabbed pane with browser-style headers. Each tab added here gets a JClosableTab header that
 * opens through its animation and removes the tab when closed. Headers share the row: none is
 * wider than the pane width divided by the tab count.
 */
public class JChromeTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;
    private static final int OPEN_TIME = 300;

    private final Style style;

    public JChromeTabbedPane(Style style) {
        this.style = style;
    }

    @Override
    public void updateUI() {
        // JTabbedPane's constructor calls this before style is assigned, so the UI delegate must
        // not rely on the pane's fields.
        setUI(new ChromeTabbedPaneUI());
    }

    public JClosableTab addClosableTab(String title, Component component) {
        addTab(title, component);
        JClosableTab tab = new JClosableTab(this, style.getCloseIcon(), style);
        // addTab appends, so the new tab has the last index.
        setTabComponentAt(getTabCount() - 1, tab);
        tab.addCloseListner(new ClosableTab.CloseListener() {
            @Override
            public void close(ClosableTab closed) {
                // The index is looked up when the tab closes, because removing other tabs shifts
                // indexes; -1 means the header has already left the pane.
                int i = indexOfTabComponent((Component) closed);
                if (i != -1) {
                    removeTabAt(i);
                }
            }
        });
        new Animator(OPEN_TIME, tab).start();
        return tab;
    }

    private static class ChromeTabbedPaneUI extends BasicTabbedPaneUI {

        @Override
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            Component header = tabPane.getTabComponentAt(tabIndex);
            if (header instanceof ChromeTab) {
                // A 900 pixel pane with 3 tabs caps each header at 300. Before layout the width is
                // 0 and there is no cap.
                int maxWidth = tabPane.getWidth() > 0 ? tabPane.getWidth() / tabPane.getTabCount() : Integer.MAX_VALUE;
                return ((ChromeTab) header).getTabPainter().getTabWidht(metrics, maxWidth);
            }
            return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
        }
    }
}
