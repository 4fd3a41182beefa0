package game.fx;

import game.Game;
import game.actor.Mover;

/**
 * The 640x360 view of the map. camX and camY are its top left in pixels, bounds is the view rect
 * {left, top, right, bottom}; the view stays inside the map, and a locked axis does not move.
 */
public final class Camera {
    public static int camX;
    public static int camY;
    public static short[] bounds = new short[4];
    public static int focusX;
    public static int focusY;
    public static boolean lockX;
    public static boolean lockY;
    /**
     * When set, this actor is followed instead of the hero.
     */
    public static Mover target;

    /**
     * Centres the view on the point.
     */
    public static void moveTo(int centerX, int centerY) {
        if (!lockX) {
            camX = Math.max(0, Math.min(centerX - 320, Game.tileRenderer.map.width - 640));
        }
        if (!lockY) {
            camY = Math.max(0, Math.min(centerY - 180, Game.tileRenderer.map.height - 360));
        }
        bounds[0] = (short) camX;
        bounds[1] = (short) camY;
        bounds[2] = (short) (camX + 640);
        bounds[3] = (short) (camY + 360);
    }

    /**
     * On, the view moves to the focus point; off, it stays where it is.
     */
    public static void setFollow(boolean on) {
        if (on) {
            moveTo(focusX, focusY);
        }
    }
}
