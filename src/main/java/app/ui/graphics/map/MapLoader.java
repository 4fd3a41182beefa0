package app.ui.graphics.map;

import game.GameUtils;

/**
 * Reads one level's tile map from a map file of words:
 * {@code map <level> <columns> <rows>} followed by one word a row, one character a tile:
 * '.' is tile 0 (floor), '#' is tile 10 (wall, blocks sight and movement), a digit is that tile.
 */
public final class MapLoader {
    private static MapLoader instance;
    public int columns;
    public int rows;
    public byte[] tiles = new byte[0];

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void load(int level, String path) {
        String[] t = GameUtils.readTokens(path);
        for (int p = 0; p + 3 < t.length; p++) {
            if ("map".equals(t[p]) && Integer.parseInt(t[p + 1]) == level) {
                columns = Integer.parseInt(t[p + 2]);
                rows = Integer.parseInt(t[p + 3]);
                tiles = new byte[columns * rows];
                for (int r = 0; r < rows; r++) {
                    String row = t[p + 4 + r];
                    for (int c = 0; c < columns; c++) {
                        char ch = row.charAt(c);
                        tiles[r * columns + c] = (byte) (ch == '#' ? 10 : ch == '.' ? 0 : ch - '0');
                    }
                }
                return;
            }
        }
    }
}
