package game.fx;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Coloured flakes falling over a celebration screen; they wrap from the bottom back to the top.
 */
public final class Backdrop {
    private static int[][] flakes = new int[0][];
    private static final Random random = new Random();
    private final int count;

    public Backdrop(int count) {
        this.count = count;
    }

    /**
     * Spreads the flakes over the screen from x, y; scattered also places them at random heights.
     */
    public void init(int x, int y, boolean scattered) {
        flakes = new int[count][];
        for (int i = 0; i < count; i++) {
            int fx = x + Math.abs(random.nextInt()) % 640;
            int fy = scattered ? y + Math.abs(random.nextInt()) % 360 : y;
            flakes[i] = new int[]{fx, fy, 2 + i % 4, random.nextInt() | 0x404040};
        }
    }

    public static void draw(Graphics g) {
        for (int i = 0; i < flakes.length; i++) {
            int[] f = flakes[i];
            g.setColor(f[3] & 0xFFFFFF);
            g.fillRect(f[0], f[1], 6, 6);
            f[1] = (f[1] + f[2]) % 360;
        }
    }
}
