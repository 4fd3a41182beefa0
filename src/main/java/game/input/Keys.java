package game.input;

/**
 * Key bits: 1 up, 2 down, 4 left, 8 right, 32 up-left, 64 up-right, 4096 left soft key, 8192 right
 * soft key, 16384 fire. Key events and taps set flags; poll, once a frame, turns them into the
 * bits held now and the bits newly pressed this frame.
 */
public final class Keys {
    public static int flags;
    private static int held;
    private static int pressed;

    public static void poll() {
        int now = flags;
        pressed = now & ~held;
        held = now;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean anyPressed() {
        return pressed != 0;
    }

    public static void clear() {
        flags = 0;
        held = 0;
        pressed = 0;
    }

    /**
     * Arrows come as -1 to -4, Enter as -5 and the soft keys as -6 and -7; the digits 1 to 6 and 8
     * work as a phone's keypad. Any other code gives 262144, which only dismisses the resume
     * prompt.
     */
    public static int toFlag(int code) {
        switch (code) {
            case -1:
            case '2':
                return 1;
            case -2:
            case '8':
                return 2;
            case -3:
            case '4':
                return 4;
            case -4:
            case '6':
                return 8;
            case '1':
                return 32;
            case '3':
                return 64;
            case -5:
            case '5':
                return 16384;
            case -6:
                return 4096;
            case -7:
                return 8192;
            default:
                return 262144;
        }
    }
}
