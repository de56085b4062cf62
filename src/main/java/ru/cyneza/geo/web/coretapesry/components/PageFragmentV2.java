/*
 * Fetches a portal layout fragment by ident, page name, branch and locale, and writes it out raw,
 * replacing each <inject>name</inject> marker with the entry of that name in params. beginRender
 * fills in pageName and branch when they are not bound, loads the text, and returns a
 * CompositeRenderCommand for Tapestry to queue. That command is built by renderContent, which
 * turns the text into a sequence of raw-string and Block commands in document order. A String
 * value is written raw in place of its marker, a Block renders in place, and any other value
 * removes the marker.
 */
package ru.cyneza.geo.web.coretapesry.components;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tapestry5.Block;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.runtime.RenderCommand;
import org.apache.tapestry5.runtime.RenderQueue;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.services.internal.CompositeRenderCommand;
import ru.cyneza.geo.services.portal.PortalLayoutService;
import ru.cyneza.local.ActiveLocale;

public class PageFragmentV2 {

    /**
     * The non-greedy group keeps each marker separate, so "<inject>a</inject>x<inject>b</inject>"
     * yields the names a and b rather than one long name; since '.' skips line breaks, a marker
     * split over lines is not matched and stays in the output as text.
     */
    private final Pattern pattern = Pattern.compile("<inject>(.*?)</inject>");

    @Parameter(required = true, allowNull = false, defaultPrefix = "literal")
    private String ident;

    @Parameter
    private Map<String, Object> params;

    @Parameter
    private String pageName;

    @Parameter
    private RSBranch branch;

    @Inject
    private PortalLayoutService portalLayoutService;

    @Inject
    @Symbol("coretapestry.portal_application_name")
    private String application;

    @Inject
    private ComponentResources componentResources;

    @Inject
    private ActiveLocale activeLocale;

    @Inject
    private WebTownService webTownService;

    public Object beginRender(MarkupWriter writer) {
        if (pageName==null) {
            // Defaults to the application symbol, a slash and the containing page's name, e.g.
            // "portal" and "Index" give "portal/Index".
            pageName = application+"/"+componentResources.getPageName();
        }

        if (branch==null) {
            branch = webTownService.getBranch();
        }
        String layoutContent = portalLayoutService.getPortalLayoutContent(ident, pageName, branch, activeLocale.get());
        return getContentRenderCommand(layoutContent);
    }

    private CompositeRenderCommand getContentRenderCommand(String content) {
        CompositeRenderCommand renderCommand = new CompositeRenderCommand();
        renderContent(renderCommand, content);

        return renderCommand;
    }

    /**
     * Copies the text between matches and expands each match in turn. For "A<inject>x</inject>B"
     * the match spans 1 to 19, so "A" is written, then x's value, then the tail "B" from index 19;
     * empty segments still add commands that write nothing.
     */
    private void renderContent(CompositeRenderCommand renderCommand, String content) {
        Matcher matcher = pattern.matcher(content);
        int lastIndex = 0;
        while (matcher.find()) {
            addString(renderCommand, content.substring(lastIndex, matcher.start()));
            addParam(renderCommand, matcher.group(1));
            lastIndex = matcher.end();
        }
        addString(renderCommand, content.substring(lastIndex, content.length()));
    }

    private void addParam(CompositeRenderCommand renderCommand, String paramName) {
        // With no params map, a key that is not in it, or a value that is neither String nor
        // Block, the marker yields no output at all.
        if (params==null) return;

        Object param = params.get(paramName);
        if (param != null) {
            if (param instanceof String) {
                addString(renderCommand, (String) param);
            } else if (param instanceof Block) {
                addBlock(renderCommand, (Block)param);
            }
        }
    }

    private void addString(CompositeRenderCommand renderCommand, final String string) {
        renderCommand.addRenderCommand(new RenderCommand() {
            @Override
            public void render(MarkupWriter writer, RenderQueue queue) {
                writer.writeRaw(string);
            }
        });
    }

    private void addBlock(CompositeRenderCommand renderCommand, Block block) {
        // The cast requires the supplied Block to also implement RenderCommand, or it throws
        // ClassCastException.
        renderCommand.addRenderCommand((RenderCommand)block);
    }
}
