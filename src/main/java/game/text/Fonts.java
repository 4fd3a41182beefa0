package game.text;

import javax.microedition.lcdui.Font;

/**
 * The three system fonts the game draws with, and the text style colours (index 0 is white).
 */
public final class Fonts {
    public static final Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font defaultFont = medium;
    public static final int[] colors = {0xFFFFFF, 0xFFFF00, 0x00FF00, 0xFF4040, 0x40C0FF};
    public static final int lineHeight = small.getHeight() + 2;
}
