/*
 * Groups several render commands into one, which Tapestry's render queue expands when it runs.
 */
package ru.cyneza.geo.services.internal;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.runtime.RenderCommand;
import org.apache.tapestry5.runtime.RenderQueue;

/**
 * A render command made of other render commands, rendered in the order they were added.
 */
public class CompositeRenderCommand implements RenderCommand {

    private final List<RenderCommand> commands = new ArrayList<RenderCommand>();

    public void addRenderCommand(RenderCommand command) {
        commands.add(command);
    }

    @Override
    public void render(MarkupWriter writer, RenderQueue queue) {
        // The queue is a stack: the last pushed command renders first.
        for (int i = commands.size() - 1; i >= 0; i--) {
            // With A, B and C added, the loop pushes C, B, A, which leaves A on top to render
            // first. Commands added after render has run are not pushed.
            queue.push(commands.get(i));
        }
    }
}
