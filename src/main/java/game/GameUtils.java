/*
 * Static helpers shared by the scenes and game objects: reading class-path data into bytes, text
 * and tokens; loading PNG images from /bin/; tests on short[4] boxes; decoding big-endian integers
 * and short arrays; drawing text, digit strips and scrolling text on a fixed 640×360 screen; line
 * of sight over the current tile map; and steering a Mover. The only shared state is the Random,
 * the scroll position and text behind drawScrollingText, and the scratch Vector behind splitWords,
 * so those methods depend on earlier calls.
 */
package game;

import app.ui.graphics.map.TileMap;
import game.actor.Mover;
import game.text.Fonts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    /**
     * Reads a class-path resource, or returns null when it is missing.
     */
    public static byte[] readBytes(String path) {
        try {
            java.io.InputStream in = GameUtils.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read reports the end of the stream; an IOException
            // at any point gives null rather than a partial array.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a class-path resource as UTF-8 text, or returns null when it is missing.
     */
    public static String readText(String path) {
        byte[] bytes = readBytes(path);
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The words of a data file, split at white space. A word "#" starts a comment, left out to the
     * end of its line.
     */
    public static String[] readTokens(String path) {
        String text = readText(path);
        Vector words = new Vector();
        boolean comment = false;
        int start = -1;
        // Runs one step past the end with a pretend newline, so a word that reaches the end of the
        // text is still flushed.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // A '#' opens a comment only at the start of a word and only when white space or the
            // end follows it: "a # b\nc" gives {a, c}, while "a#b" and "#x" stay words.
            if (c == '#' && start < 0 && (i + 1 == text.length() || text.charAt(i + 1) <= ' ')) {
                comment = true;
            }
            if (c == '\n') {
                comment = false;
            }
            if (c <= ' ' || comment) {
                if (start >= 0) {
                    words.addElement(text.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    // Random number generator for gameplay
    private static Random random = new Random();
    
    // Text scrolling state
    private static int scrollOffset = 0;
    /**
     * Together with scrollOffset, remembers the one text drawScrollingText is animating; passing a
     * different text restarts it from offset 0.
     */
    private static String scrollText = "";
    
    // Image loading
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Builds "/bin/<path>.png"; any failure is printed and the method returns null.
            sb.append("/bin/").append(path).append(".png");
            image = Image.createImage(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    // Always a value from 0 to 100; the arguments are not used
    public static int randomPercent(int min, int max) {
        return Math.abs(random.nextInt()) % 101;
    }
    
    /**
     * Boxes are {left, top, right, bottom}, as offsetRect shows by moving 0 and 2 with dx. A box
     * whose left equals its right never overlaps; edges are inclusive, so {0,0,10,10} and
     * {10,5,20,15} overlap.
     */
    public static boolean rectsOverlap(short[] r1, short[] r2) {
        if (r1[0] == r1[2] || r2[0] == r2[2]) {
            return false;
        }
        if (r1[0] > r2[2] || r1[2] < r2[0] || r1[1] > r2[3] || r1[3] < r2[1]) {
            return false;
        }
        return true;
    }
    
    /**
     * The casts wrap outside the short range: 32767 + 1 becomes -32768.
     */
    public static final void offsetRect(short[] rect, int dx, int dy) {
        rect[0] = (short)(rect[0] + dx);
        rect[2] = (short)(rect[2] + dx);
        rect[1] = (short)(rect[1] + dy);
        rect[3] = (short)(rect[3] + dy);
    }
    
    // Screen operations
    public static void clearScreen(Graphics g, int w, int h, int color) {
        // Whatever w, h and color are, it fills the whole 640×360 screen with black and leaves the
        // clip at full screen.
        g.setClip(0, 0, 640, 360);
        g.setColor(0x000000);
        g.fillRect(0, 0, 640, 360);
        g.setClip(0, 0, 640, 360);
    }
    
    public static boolean pointInRect(short[] rect, int x, int y) {
        // Inclusive on every edge: the point (10, 10) lies in {0,0,10,10}.
        if (rect[0] > x || rect[2] < x || rect[1] > y || rect[3] < y) {
            return false;
        }
        return true;
    }
    
    public static final void fillBand(Graphics g, int x, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        // x and width are not used: the band always spans the full 640-pixel width from y down
        // height pixels, and the earlier colour is put back.
        g.fillRect(0, y, 640, height);
        g.setColor(oldColor);
    }
    
    public static final int readIntBytes(byte[] buffer, int offset, int size) {
        int result = 0;
        int shift = 0;
        
        // Big-endian; 1- and 2-byte values are sign-extended
        int index = size - 1;
        while (index >= 0) {
            shift = (size - index - 1) << 3; // * 8
            // Masking with 255 << shift drops the sign bits a negative byte brings when widened.
            // Example, size 2 with bytes {0xFF, 0xFE}: 0xFE, then 0xFF00, give 0xFFFE, which the
            // short cast turns into -2. Size 3 has no cast and stays unsigned.
            result |= (buffer[offset + index] << shift & 255 << shift);
            index--;
        }
        
        switch (size) {
        case (1):
            result = (byte) result;
            break;
        case (2):
            result = (short) result;
            break;
        case (4):
            break;
        }
        return result;
    }

    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height, int color, int unused) {
        if (text == null || text == "") {
            return;
        }
        
        // Check if text has changed
        if (!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
        }
        
        // The clip is 3 pixels narrower than the box, and the text is drawn shifted left by
        // scrollOffset.
        g.setClip(x, y, width - 3, height);
        drawText(g, text, x - scrollOffset, y, Graphics.TOP | Graphics.LEFT, color);
        
        // Calculate based on font width
        scrollOffset += 6;
        if (scrollOffset > Fonts.defaultFont.stringWidth(text)) {
            scrollOffset = -width;
        }
        
        // Resets to the full-screen clip, not to whatever clip the caller had.
        g.setClip(0, 0, 640, 360);
    }

    public static final void drawNumber(Graphics g, Image image, String text, int[] args, int unused) {
        // Image is 11 digits - "0123456789-"
        int digitWidth = image.getWidth() / 11;
        int digitHeight = image.getHeight();
        int x = args[1];
        int y = args[2];
        
        for (int i = 0; i < text.length(); i++) {
            int digit = 0;
            switch (text.charAt(i)) {
            case '-':
                digit = 10;
                break;
            default:
                digit = text.charAt(i) - '0';
                break;
            }
            
            g.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            // Each cell is clipped to one glyph width, and the whole strip is slid left by digit
            // widths so only that glyph shows. Example, glyph width 10 and "-5" at x 100: '-'
            // draws the strip at 0 inside clip 100..110; '5' draws it at 60 inside clip 110..120.
            g.drawImage(image, x + i * digitWidth - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        
        g.setClip(0, 0, 640, 360);
    }

    public static final void writeShortArray(short[] array, DataOutputStream dos) throws IOException {
        int length = array.length;
        // The count goes out as a signed 16-bit value that readShortArray reads back first, so
        // this format holds up to 32767 elements.
        dos.writeShort(length);
        for (int i = 0; i < length; i++) {
            dos.writeShort(array[i]);
        }
    }

    public static final short[] readShortArray(DataInputStream dis) throws IOException {
        int size = dis.readShort();
        short[] array = new short[size];
        for (int i = 0; i < size; i++) {
            array[i] = dis.readShort();
        }
        return array;
    }

    public static short bytesToShort(byte high, byte low) {
        // Masking low keeps a negative byte from spreading ones into the high part: high 0x01 with
        // low 0xFF gives 511.
        return (short)(high << 8 | (low & 0xFF));
    }
    
    // Text helpers
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // An x of -1 centres the text across the 640-pixel width using the default font. The font
        // and colour stay set on g afterwards.
        if (x == -1) {
            x = (640 - Fonts.defaultFont.stringWidth(text)) / 2;
        }
        g.setFont(Fonts.defaultFont);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
    
    // Line of sight check across the tile map
    public static boolean lineOfSight(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        
        // Coordinates carry 8 fractional bits. steps is twice the tile count along the longer
        // axis, and at least 1, so the line is sampled about every half tile: 3 tiles across and 1
        // down gives 6 samples.
        int steps = Math.max(Math.abs(dx / TileMap.TILE), Math.abs(dy / TileMap.TILE));
        steps <<= 1;
        if (steps < 1) {
            steps = 1;
        }
        
        int stepX = (dx << 8) / steps;
        int stepY = (dy << 8) / steps;
        
        int currentX = x1 << 8;
        int currentY = y1 << 8;
        
        for (int i = 0; i < steps; i++) {
            // The position advances before each test, so the starting tile is never checked. A
            // tile value of 10 ends the check with false.
            currentX += stepX;
            currentY += stepY;
            
            int tileX = (currentX >> 8) / TileMap.TILE;
            int tileY = (currentY >> 8) / TileMap.TILE;
            
            if (Game.tileRenderer.map.tileAt(tileX, tileY) == 10) {
                return false;
            }
        }
        
        return true;
    }
    
    // Calculate movement vector towards target
    public static final boolean moveTowards(Mover body, int targetX, int targetY, int speed) {
        int x = body.x;
        int y = body.y;
        
        int dx = targetX - x;
        int dy = targetY - y;
        
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        
        int distance = dx > dy ? dy : dx;
        // Approximates the straight distance as the larger delta plus 3/8 of the smaller: dx 100
        // and dy 40 give 140 - 20 - 10 + 5 = 115.
        distance = dx + dy - (distance >> 1) - (distance >> 2) + (distance >> 3);
        
        if (distance == 0) {
            return true; // Same position
        }
        // Returns true without touching the velocity when the distance is at most speed*256.
        if ((speed << 8) >= distance) {
            return true; // Within one step of the target
        }
        if (speed == 0) {
            return true; // No movement
        }
        
        // Splits speed along the line and stores each part with 8 fractional bits: speed 4 toward
        // a target 3000 to the right gives velocityX 1024 and velocityY 0. The body's position is
        // not changed here.
        int newDx = speed * (targetX - x) / distance;
        int newDy = speed * (targetY - y) / distance;
        
        body.velocityX = newDx << 8;
        body.velocityY = newDy << 8;
        
        return false;
    }
    
    // String processing helpers
    public static String[] splitByString(String str, String delimiter) {
        String temp = str;
        int count = 0;
        
        // A first pass counts the pieces and a second fills them. "a|b|c" gives {a, b, c}; "a||b"
        // keeps the empty middle piece; "|a" gives {"", a}; "a|b|" gives {a, b}; no delimiter
        // gives {str}.
        int index = temp.indexOf(delimiter);
        if (index == -1) {
            return new String[] { str };
        }
        
        while (index != -1 && index < temp.length() - delimiter.length()) {
            count++;
            temp = temp.substring(index + delimiter.length(), temp.length());
            index = temp.indexOf(delimiter);
            if (index == -1) {
                count++;
                break;
            }
        }
        // A delimiter at the end closes the last piece, which counts too.
        if (index != -1) {
            count++;
        }
        
        String[] result = new String[count];
        
        if (count > 0) {
            int resultIndex = 0;
            index = str.indexOf(delimiter);
            
            while (index != -1) {
                result[resultIndex++] = str.substring(0, index);
                if (index < str.length() - delimiter.length()) {
                    str = str.substring(index + delimiter.length(), str.length());
                    index = str.indexOf(delimiter);
                    if (index == -1) {
                        result[resultIndex] = str;
                    }
                } else {
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Scratch storage reused by every splitWords call; lineCache refers to the latest result.
     */
    private static Vector lines;
    private static String[] lineCache;
    static {
        lines = new Vector();
        lineCache = null;
    }
    
    /**
     * delimiter is not used: each piece ends after a space, which stays on the piece. "ab cd"
     * gives {"ab ", "cd"}; "a  b" gives {"a ", " b"} because the character after a space is not
     * tested; an empty string gives null.
     */
    public static String[] splitWords(String str, char delimiter) {
        lineCache = null;
        lines.removeAllElements();
        
        int lineStart = 0;
        int i = 0;
        
        while (i < str.length()) {
            if (str.charAt(i) == ' ') {
                lines.addElement(str.substring(lineStart, i + 1));
                i++;
                lineStart = i;
            }
            
            if (i == str.length() - 1 && lineStart <= i) {
                lines.addElement(str.substring(lineStart, i + 1));
            }
            
            i++;
        }
        
        if (lines.size() > 0) {
            lineCache = new String[lines.size()];
            lines.copyInto(lineCache);
            return lineCache;
        }
        
        return null;
    }
}
