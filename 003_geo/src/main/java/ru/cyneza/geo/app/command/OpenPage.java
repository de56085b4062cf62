package ru.cyneza.geo.app.command;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;

/**
 * Opens a page in a new tab of the main window, in Swing's HTML view: it shows HTML and CSS but
 * runs no scripts.
 */
public class OpenPage {

    public static class Page {

        private final String title;
        private final String url;
        private final boolean select;

        /**
         * With select the new tab is brought to the front.
         */
        public Page(String title, String url, boolean select) {
            this.title = title;
            this.url = url;
            this.select = select;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isSelect() {
            return select;
        }
    }

    public void execute(Page page) throws IOException {
        JEditorPane browser = new JEditorPane(page.getUrl());
        browser.setEditable(false);
        JChromeTabbedPane tabbedPane = (JChromeTabbedPane) Application.getBean("tabbedPane");
        tabbedPane.addClosableTab(page.getTitle(), new JScrollPane(browser));
        if (page.isSelect()) {
            tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        }
    }
}
