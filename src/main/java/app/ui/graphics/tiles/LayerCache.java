package app.ui.graphics.tiles;

import app.ui.graphics.Layer;

/**
 * The tile images of the level being played: tile n is the 16 px square at x = 16 n.
 */
public final class LayerCache {
    public static Layer layer;
}
