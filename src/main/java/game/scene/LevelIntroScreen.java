/*
 * Level loading screen. enter resets the counters, splits the localized level names at "|", starts
 * music 0 and starts a LoaderThread given this screen. advance carries out the loading one step
 * per call, keyed on frame, while update raises tick once per call. Once both reach 100,
 * Game.startLevel takes over. render shows the level's group name and number above a shrinking
 * progress line.
 */
package game.scene;

import app.ui.text.Localizer;
import app.ui.system.Display;
import app.ui.graphics.map.MapLoader;
import app.ui.graphics.map.TileMap;
import app.ui.graphics.sprite.SpriteLayers;
import app.ui.font.TextMetrics;
import app.ui.level.LevelAssets;
import game.Game;
import game.GameUtils;
import game.fx.Effects;
import game.data.GameData;

import javax.microedition.lcdui.Graphics;

public final class LevelIntroScreen implements Scene {
    private String[] levelNames;
    /**
     * Loading step counter, raised only by advance and read by update and getFrame.
     */
    private int frame;
    /**
     * Calls to update since enter; drives the bar and sets a 100-call minimum before the level
     * starts.
     */
    private int tick;
    private int progressY;
    
    public void update() {
        this.tick++;
        
        // Once loading is done and the bar is full, continue
        if (this.tick >= 100 && this.frame >= 100) {
            this.tick = 0;
            Game.startLevel();
        }
    }

    public void exit() {
        Effects.clearWindows();
        this.levelNames = null;
    }

    public void enter() {
        this.frame = 0;
        this.tick = 0;
        String names = Localizer.getInstance().get("STR_LEVEL_NAME");
        this.levelNames = GameUtils.splitByString(names, "|");
        this.progressY = 330;
        Display.playMusic(0);
        
        // Start level loading thread
        new LoaderThread(this).start();
    }
    
    public void render(Graphics g) {
        // Fill white background
        Game.fillScreen(g, 0xFFFFFF);
        
        // Draw level name and number
        int width = TextMetrics.width(this.levelNames[Game.currentLevel / 4]) / 2;
        Game.drawText(g, this.levelNames[Game.currentLevel / 4], 0, 320 - width, 180, 20, 1, 15, false, 0, 1);
        Game.drawText(g, String.valueOf(Game.currentLevel % 4 + 1), 0, 320, 210, 20, 1, 15, false, 0, 1);
        
        // Draw progress bar
        int progress = this.tick * 640 / 100;
        g.setColor(0x000000);
        g.drawLine(progress, this.progressY, 640, this.progressY);
    }
    
    /**
     * Static accessor for the private step count, taking the screen as its argument like advance
     * does.
     */
    static int getFrame(LevelIntroScreen screen) {
        return screen.frame;
    }
    
    /**
     * Each call raises frame by one and runs the step tied to that value. Frame 1 releases the
     * previous level's sprites, 25 builds the type list, 59 loads animations, 80 loads assets and
     * gameData, and 90 loads the map.
     */
    static int advance(LevelIntroScreen screen) {
        screen.frame++;
        
        if (screen.frame == 1) {
            if (screen.frame == 1) {
                Game.clearResources(false);
                // A prevLevel of -1 means there is no earlier level, so nothing is released.
                if (Game.prevLevel != -1) {
                    // Collects the earlier level's types in ascending order into an array trimmed
                    // to their count and passes them to SpriteLayers.unload.
                    long[] typeBitmask = getUsedObjectTypes(GameData.objectTypesPerLevel[Game.prevLevel]);
                    int count = 0;
                    // Sized for every possible type id, then copied down to count entries.
                    int[] tempObjectTypes = new int[GameData.animationCount];
                    
                    for (int i = 0; i < GameData.animationCount; i++) {
                        int index = i / 64;
                        int bit = i % 64;
                        if ((typeBitmask[index] & 1L << bit) != 0L) {
                            tempObjectTypes[count++] = i;
                        }
                    }
                    
                    int[] objectTypes = new int[count];
                    System.arraycopy(tempObjectTypes, 0, objectTypes, 0, count);
                    Game.previousLevelTypes = objectTypes;
                    SpriteLayers.unload(Game.previousLevelTypes, GameData.animations, GameData.layers);
                }
            }
        } else if (screen.frame == 25) {
            // Two passes over the bitmask: the first counts set bits and the second writes the ids
            // in ascending order, so levelTypes has no duplicates.
            int levelIndex = Game.currentLevel;
            long[] typeBitmask = getUsedObjectTypes(GameData.objectTypesPerLevel[levelIndex]);
            int count = 0;
            
            for (int i = 0; i < GameData.animationCount; i++) {
                int index = i / 64;
                int bit = i % 64;
                if ((typeBitmask[index] & 1L << bit) != 0L) {
                    count++;
                }
            }
            
            int[] objectTypes = new int[count];
            int j = 0;
            
            for (int i = 0; i < GameData.animationCount; i++) {
                int index = i / 64;
                int bit = i % 64;
                if ((typeBitmask[index] & 1L << bit) != 0L) {
                    objectTypes[j] = i;
                    j++;
                }
            }
            
            Game.levelTypes = objectTypes;
        } else if (screen.frame == 59) {
            // Relies on step 25 having filled Game.levelTypes; the loaded layers then become
            // SpriteLayers.current.
            SpriteLayers.load("/bin/animation.bin", Game.levelTypes, GameData.animations, GameData.layers);
            SpriteLayers.current = GameData.layers;
        } else if (screen.frame == 80) {
            LevelAssets.load(Game.currentLevel);
            Game.gameData.load(Game.currentLevel);
        } else if (screen.frame == 90) {
            MapLoader loader = MapLoader.getInstance();
            loader.load(Game.currentLevel, "/bin/map.bin");
            // This is the map that GameUtils.lineOfSight reads tiles from.
            Game.tileRenderer.map = new TileMap(loader);
        }
        
        return screen.frame;
    }
    
    /**
     * One bit per object type, so duplicates collapse. Example: {3, 70, 3} sets bit 3 of word 0
     * and bit 6 of word 1, read back as {3, 70}. The callers read back only types below animationCount.
     */
    private static long[] getUsedObjectTypes(short[] objectTypes) {
        long[] typeBitmask;
        int maxObjectType = GameData.animationCount;
        // animationCount/64 + 1 words, so ids below that count times 64 fit: with 70 animations,
        // two words cover ids 0 to 127.
        typeBitmask = new long[maxObjectType / 64 + 1];
        
        for (int i = 0; i < typeBitmask.length; i++) {
            typeBitmask[i] = 0L;
        }
        
        for (int i = objectTypes.length - 1; i >= 0; --i) {
            int objType = objectTypes[i];
            int index = objType / 64;
            int bit = objType % 64;
            typeBitmask[index] |= 1L << bit;
        }
        return typeBitmask;
    }
}
