/*
 * Scroll pane around one read-only JEditorPane. Clicked links load in the same pane through
 * setPage and show. BrowserKit's view factory turns each iframe that has a src into a nested pane
 * made by createPane, so nested frames use the same kit. A page that fails to load is logged and
 * replaced by its address.
 */
package ru.cyneza.geo.gui.components.browser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The browser of a tab: shows an HTML page (Swing's HTML view, without scripts), follows its
 * links in place and shows the pages of its iframes inside it.
 */
public class JBrowser extends JScrollPane {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(JBrowser.class);

    private final JEditorPane pane = createPane();

    public JBrowser() {
        setViewportView(pane);
        pane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks count; hover events are ignored, and a link with no resolvable URL
                // gives null and is skipped.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    setPage(e.getURL().toString());
                }
            }
        });
    }

    public void setPage(String url) {
        show(pane, url);
    }

    public URL getPage() {
        return pane.getPage();
    }

    private static JEditorPane createPane() {
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setEditorKit(new BrowserKit());
        return pane;
    }

    private static void show(JEditorPane pane, String url) {
        try {
            pane.setPage(url);
        } catch (IOException e) {
            logger.error("Can`t open " + url, e);
            // The failed address becomes the page body, so the pane is not left blank.
            pane.setText("<html><body>" + url + "</body></html>");
        }
    }

    private static class BrowserKit extends HTMLEditorKit {

        private static final long serialVersionUID = 1L;

        @Override
        public ViewFactory getViewFactory() {
            return new HTMLFactory() {
                @Override
                public View create(final Element element) {
                    AttributeSet attributes = element.getAttributes();
                    final Object src = attributes.getAttribute(HTML.Attribute.SRC);
                    // NameAttribute holds the element's tag, and String.valueOf turns a missing
                    // one into "null", which never matches. Elements without a src get the default
                    // views.
                    if ("iframe".equals(String.valueOf(attributes.getAttribute(StyleConstants.NameAttribute))) && src != null) {
                        return new ComponentView(element) {
                            @Override
                            protected Component createComponent() {
                                // ComponentView creates this when the view is attached, and only
                                // then does the frame's page load.
                                JEditorPane frame = createPane();
                                URL base = ((HTMLDocument) element.getDocument()).getBase();
                                try {
                                    // src is resolved against the outer document's base, so
                                    // relative addresses work. A malformed one throws
                                    // MalformedURLException, an IOException, which is caught
                                    // below.
                                    show(frame, new URL(base, src.toString()).toString());
                                } catch (IOException e) {
                                    logger.error("Can`t open " + src, e);
                                }
                                // The frame is returned even when its page failed to load.
                                return frame;
                            }
                        };
                    }
                    return super.create(element);
                }
            };
        }
    }
}
