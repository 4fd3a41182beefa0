package app.ui.level;

import app.ui.graphics.Layer;
import app.ui.graphics.tiles.LayerCache;
import game.GameUtils;

/**
 * Loads the art a level's map needs: the tile images of its world, /bin/tiles&lt;world&gt;.png.
 */
public final class LevelAssets {
    public static void load(int level) {
        LayerCache.layer = new Layer(GameUtils.loadImage("tiles" + level / 4));
    }
}
