/*
 * Draws the tiles of Game.tileRenderer.map that are in view, taken from the tile strip in
 * LayerCache. draw starts from the first column and row stored by the last update call, so update
 * must follow each camera move before drawing.
 */
package app.ui.graphics.tiles;

import app.ui.graphics.map.MapLoader;
import app.ui.graphics.map.TileMap;
import game.Game;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the tiles of map that the 640x360 view at the camera shows.
 */
public final class TileRenderer {
    public TileMap map;
    private int firstColumn;
    private int firstRow;

    public static void init() {
        Game.tileRenderer = new TileRenderer();
        Game.tileRenderer.map = new TileMap(MapLoader.getInstance());
    }

    /**
     * Finds the first tile column and row in view.
     */
    public void update(int camX, int camY, boolean full) {
        // A negative camera position is clamped to tile 0.
        firstColumn = Math.max(0, camX / TileMap.TILE);
        firstRow = Math.max(0, camY / TileMap.TILE);
    }

    public void draw(Graphics g, int camX, int camY) {
        if (LayerCache.layer == null || LayerCache.layer.image == null) {
            return;
        }
        // For example, camX 100 gives (100 + 639) / 16 = 46, capped at the last column of the map.
        int lastColumn = Math.min(map.columns - 1, (camX + 639) / TileMap.TILE);
        int lastRow = Math.min(map.rows - 1, (camY + 359) / TileMap.TILE);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                int x = c * TileMap.TILE - camX;
                int y = r * TileMap.TILE - camY;
                // The source x is tile id * 16 on the strip; a tile outside the map reads as 10.
                g.drawRegion(LayerCache.layer.image, map.tileAt(c, r) * TileMap.TILE, 0, TileMap.TILE, TileMap.TILE, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
