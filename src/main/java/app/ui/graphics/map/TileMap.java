package app.ui.graphics.map;

/**
 * A level's tiles, 16 px square; width and height are in pixels.
 */
public final class TileMap {
    public static final int TILE = 16;
    public int columns;
    public int rows;
    public int width;
    public int height;
    private byte[] tiles;

    public TileMap(MapLoader loader) {
        columns = loader.columns;
        rows = loader.rows;
        tiles = loader.tiles;
        width = columns * TILE;
        height = rows * TILE;
    }

    /**
     * Outside the map every tile is a wall (10).
     */
    public int tileAt(int x, int y) {
        if (tiles == null || x < 0 || y < 0 || x >= columns || y >= rows) {
            return 10;
        }
        return tiles[y * columns + x];
    }

    /**
     * Drops the tiles; with all set, the size goes too.
     */
    public void reset(boolean all) {
        tiles = null;
        if (all) {
            columns = rows = width = height = 0;
        }
    }
}
