/*
 * Opens a web page in a new closable tab of the main window. The tab goes into the pane that start
 * stored as the tabbedPane bean, so start must have run first.
 */
package ru.cyneza.geo.app.command;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.gui.JUtils;
import ru.cyneza.geo.gui.carcase.tabbedpane.JChromeTabbedPane;
import ru.cyneza.geo.gui.components.browser.JBrowser;

/**
 * Opens a page in a new browser tab of the main window.
 */
public class OpenPage {

    /**
     * A page to open: the tab title, the address, and whether the tab is brought to the front.
     */
    public static class Page {

        private final String title;
        private final String url;
        private final boolean select;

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

    /**
     * Adds the tab on the event dispatch thread, at once when called there.
     */
    public void execute(final Page page) {
        JUtils.executeOrInvokeLater(new Runnable() {
            @Override
            public void run() {
                // Read from the bean registry each time the task runs.
                JChromeTabbedPane tabbedPane = (JChromeTabbedPane) Application.getBean("tabbedPane");
                JBrowser browser = new JBrowser();
                // The address is set before the tab is added; the tab's title comes from the Page,
                // not from the loaded page.
                browser.setPage(page.getUrl());
                tabbedPane.addClosableTab(page.getTitle(), browser);
                if (page.isSelect()) {
                    tabbedPane.setSelectedComponent(browser);
                }
            }
        });
    }
}
