// Stand-in for ru.geo.glyph.creator.LayoutProperites (the maker's glyph library, not served by any
// registry): the font labels are laid out with.
package ru.geo.glyph.creator;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public final class LayoutProperites {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private LayoutProperites() {
    }

    public static Font getFont() {
        return FONT;
    }

    public static FontRenderContext getFontrendercontext() {
        return FONT_RENDER_CONTEXT;
    }
}
