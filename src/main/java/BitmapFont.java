import java.util.Vector;

/**
 * A font drawn glyph by glyph from a strip image: the glyphs stand side by side in strip order,
 * each as wide as its entry in widths, one row of them for each style.
 */
public final class BitmapFont {
    private final short image;

    private final String glyphs;

    private final byte height;

    private final byte[] widths;

    /**
     * Where each glyph starts in the strip.
     */
    private final short[] offsets;

    private int lineSpacing;

    private int style;

    public BitmapFont(short image, String glyphs, byte height, byte[] widths) {
        this.image = image;
        this.glyphs = glyphs;
        this.height = height;
        this.widths = widths;
        offsets = new short[widths.length];
        for (int i = 1; i < widths.length; i++) {
            offsets[i] = (short) (offsets[i - 1] + widths[i - 1]);
        }
    }

    /**
     * Draws s with its top left corner at (x, y), then gives the clip back to the whole screen.
     */
    public void drawText(Renderer g, int x, int y, String s) {
        for (int i = 0; i < s.length(); i++) {
            int glyph = glyphs.indexOf(s.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(image, x, y, widths[glyph], height, -offsets[glyph], -style * height);
                x += widths[glyph];
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws s from x (align 0), centred on x (1) or ending at x (2).
     */
    public void drawTextAligned(Renderer g, int x, int y, String s, byte align) {
        if (align == 1) {
            x -= getTextWidth(s) / 2;
        } else if (align == 2) {
            x -= getTextWidth(s);
        }
        drawText(g, x, y, s);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at each '\n'; a word wider than
     * a line is broken where it reaches the edge.
     */
    public String[] wrapText(char[] text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        for (int i = 0; i <= text.length; i++) {
            if (i < text.length && text[i] != ' ' && text[i] != '\n') {
                continue;
            }
            String word = new String(text, start, i - start);
            start = i + 1;
            if (word.length() > 0) {
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && getTextWidth(joined) > width) {
                    lines.addElement(line);
                    joined = word;
                }
                while (joined.length() > 1 && getTextWidth(joined) > width) {
                    int fits = joined.length() - 1;
                    while (fits > 1 && getTextWidth(joined.substring(0, fits)) > width) {
                        fits--;
                    }
                    lines.addElement(joined.substring(0, fits));
                    joined = joined.substring(fits);
                }
                line = joined;
            }
            if (i < text.length ? text[i] == '\n' : line.length() > 0) {
                lines.addElement(line);
                line = "";
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public int getTextWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            int glyph = glyphs.indexOf(s.charAt(i));
            if (glyph >= 0) {
                width += widths[glyph];
            }
        }
        return width;
    }

    /**
     * The glyph height plus the line spacing.
     */
    public int getLineHeight() {
        return height + lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * 0 or 1: the row of the strip that the glyphs are taken from.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void drawString(Renderer g, int x, int y, String s) {
        drawText(g, x, y, s);
    }

    public void drawAligned(Renderer g, int x, int y, String s, byte align) {
        drawTextAligned(g, x, y, s, align);
    }

    public String[] wrap(char[] text, int width) {
        return wrapText(text, width);
    }

    public int stringWidth(String s) {
        return getTextWidth(s);
    }

    public int getHeight() {
        return getLineHeight();
    }
}
