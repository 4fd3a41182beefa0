/*
 * Plays through the game with Driver after one shared start. The first test picks a level on the
 * level select screen. It then checks the loaded map size, the hero's start, the animations and
 * the level's object types, and returns to screen 2. The second test loads the records, map and
 * animations of all 16 levels on the event thread and checks every actor record.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ui.graphics.Layer;
import app.ui.graphics.map.MapLoader;
import app.ui.graphics.map.TileMap;
import app.ui.graphics.sprite.SpriteLayers;
import game.data.GameData;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    /**
     * Key codes as Keys.toFlag reads them: arrows up and down, Enter as fire, and -7 as the right
     * soft key.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
    }

    @Test
    public void levelSelectWrapsOverTheUnlockedLevelsAndLoadsTheChosenOne() throws Exception {
        // With lastLevel 2 and the current level 0 before the key presses, the level that loads
        // must be 1.
        Game.lastLevel = 2;
        Game.currentLevel = 0;
        Driver.show(31);
        Driver.key(UP);
        Driver.key(DOWN);
        Driver.tap(420, 20);
        Driver.key(FIRE);
        Driver.waitFor(3);
        assertEquals(1, Game.currentLevel);
        Driver.waitFor(4);
        // 60 × 30 tiles of 16 pixels each.
        assertEquals(60 * 16, Game.tileRenderer.map.width);
        assertEquals(30 * 16, Game.tileRenderer.map.height);
        // The hero's x here is 48 shifted left by 8 bits.
        assertEquals(48 << 8, Game.mainHero.x);
        assertNotNull(GameData.animations[0]);
        assertTrue(Game.firstActor >= 0);
        // A TreeSet sorts and removes duplicates, so levelTypes must equal the distinct types in
        // ascending order. For example, types {3, 1, 3} must give levelTypes {1, 3}.
        TreeSet types = new TreeSet();
        for (int i = 0; i < GameData.objectTypesPerLevel[1].length; i++) {
            types.add(Integer.valueOf(GameData.objectTypesPerLevel[1][i]));
        }
        assertEquals(types.size(), Game.levelTypes.length);
        int k = 0;
        for (Object type : types) {
            assertEquals(((Integer) type).intValue(), Game.levelTypes[k++]);
        }

        Driver.show(31);
        // The right soft key on screen 31 must lead to screen 2.
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(2);
    }

    /**
     * Every level's records, map and animations load, and its actors stand on floor inside its
     * map.
     */
    @Test
    public void allSixteenLevelsLoad() throws Exception {
        // Moves to the menu first, so the loads below run on screen 2 rather than during play.
        Driver.show(2);
        final Throwable[] failure = new Throwable[1];
        Driver.onGame(new Runnable() {
            public void run() {
                // Failures are kept in the array and rethrown after onGame returns. A throw here
                // would otherwise only reach onGame's own error slot.
                try {
                    for (int level = 0; level < 16; level++) {
                        Game.gameData.load(level);
                        MapLoader loader = MapLoader.getInstance();
                        loader.load(level, "/bin/map.bin");
                        TileMap map = new TileMap(loader);
                        int[] types = new int[GameData.objectTypesPerLevel[level].length];
                        for (int i = 0; i < types.length; i++) {
                            types[i] = GameData.objectTypesPerLevel[level][i];
                        }
                        SpriteLayers[] sets = new SpriteLayers[GameData.animationCount];
                        SpriteLayers.load("/bin/animation.bin", types, sets, new Layer[GameData.animationCount]);
                        // Record 0 of each level must map to actor type 0.
                        assertEquals(0, GameData.actorTypes[GameData.actorParams[0]]);
                        for (int r = 0; r < GameData.actorCount; r++) {
                            int o = GameData.actorOffsets[r];
                            int type = GameData.actorTypes[GameData.actorParams[o]];
                            assertNotNull("level " + level + " type " + type, sets[type]);
                            // Params 8 and 9 are the record's x and y in pixels. Dividing by 16
                            // gives the tile, which must not be tile 10.
                            int x = GameData.actorParams[o + 8];
                            int y = GameData.actorParams[o + 9];
                            assertTrue("level " + level + " record " + r, map.tileAt(x / 16, y / 16) != 10);
                        }
                    }
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }
}
