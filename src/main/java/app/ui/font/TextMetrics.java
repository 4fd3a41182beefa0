package app.ui.font;

import game.text.Fonts;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Measures and draws text in the chosen font (0 small, 1 medium, 2 large; medium at first).
 */
public final class TextMetrics {
    private static int fontId = 1;
    private static Font font = Fonts.medium;

    public static void init() {
        fontId = 1;
        font = Fonts.medium;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int id) {
        fontId = id;
        font = id == 0 ? Fonts.small : id == 2 ? Fonts.large : Fonts.medium;
    }

    public static int fontSize() {
        return font.getHeight();
    }

    public static int lineHeight() {
        return font.getHeight() + 2;
    }

    public static int width(String s) {
        return font.stringWidth(s);
    }

    /**
     * The number of lines the text takes across the 630 px text width.
     */
    public static int layout(String s) {
        return width(s) / 630 + 1;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor, 0, -1, (byte) 0);
    }

    /**
     * Draws in color, with a one-pixel outline in outline unless it is negative. Text cannot take
     * VCENTER, so a vertically centred string is moved up by half the font height instead.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline, byte style) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
            anchor &= ~Graphics.VCENTER;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(font);
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
