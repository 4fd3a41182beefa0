/*
 * Converts between whole-degree angles and x, y offsets using double-precision math rounded to
 * int.
 */
package app.ui.util;

/**
 * Angles in whole degrees, lengths in whatever unit the caller uses.
 */
public final class Trig {
    public static int angle(int dx, int dy) {
        // atan2 gives -180 to 180; for example, dx 0, dy -5 gives -90, returned as 270.
        int degrees = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    public static int offsetX(int length, int angle) {
        return (int) Math.round(length * Math.cos(Math.toRadians(angle)));
    }

    public static int offsetY(int length, int angle) {
        return (int) Math.round(length * Math.sin(Math.toRadians(angle)));
    }

    public static int distance(int dx, int dy) {
        // Squaring in double avoids int overflow; the result is truncated, so dx 1, dy 1 gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }
}
