package game;

import game.fx.Effects;
import game.input.Keys;

/**
 * Runs first in Game's static setup: key state starts empty and the effect flags are sampled
 * before the first paint.
 */
public final class Startup {
    public static void init() {
        Keys.clear();
        Effects.clearFlags();
        Effects.activeFlags = Effects.getFlags();
    }
}
