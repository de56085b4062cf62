/*
 * Renders a server-side include directive for the url parameter as raw markup, e.g. "/a/b?x=1"
 * becomes <!--#include virtual="/a/b?x=1"-->. Before formatting, checkUrl parses the url with
 * Netty's QueryStringDecoder using UTF-8. A parse failure is only logged, and the directive is
 * still written with the url unchanged.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.lightstack.log.LoggerFactory;

import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;

import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.runtime.RenderCommand;
import org.apache.tapestry5.runtime.RenderQueue;
import org.apache.tapestry5.services.Request;
import org.slf4j.Logger;

import ru.cyneza.geo.services.internal.CompositeRenderCommand;

public class SSIBlockRender {

    private static final Logger LOGGER = LoggerFactory.make();

    /**
     * The %s receives the url as given, with no escaping or change.
     */
    private String SSI_BLOCK = "<!--#include virtual=\"%s\"-->";

    @Parameter(required = true, allowNull = false)
    private String url;

    @Inject
    private Request request;

    public Object beginRender(MarkupWriter writer) {
        final CompositeRenderCommand renderCommand = new CompositeRenderCommand();
        addString(renderCommand, getHtml());

        return renderCommand;
    }

    private String getHtml() {
        checkUrl(url);

        return String.format(SSI_BLOCK, url);
    }

    private void checkUrl(String url) {
        try {
            QueryStringDecoder queryStringDecoder = new QueryStringDecoder(url, StandardCharsets.UTF_8);
            // Calling path() and parameters() makes the decoder parse the url, which is where
            // malformed input throws; the results are discarded.
            queryStringDecoder.path();
            queryStringDecoder.parameters();
        } catch (Exception e) {
            // After logging, rendering continues with the same url.
            String msg = "Incorrect url:\"" + url + "\" \n";
            LOGGER.error(msg, e);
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
}
