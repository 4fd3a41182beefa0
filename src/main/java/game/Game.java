/*
 * Runs the game: a full-screen canvas whose own thread polls input and asks for a repaint about
 * every 70 ms, while paint runs the current scene's update and then its render. The same class is
 * also the scene for the in-game screens, and setScreen swaps scenes by calling exit on the old
 * one and enter on the new one. During play, up to 250 actor shells sit in parallel arrays linked
 * into an active list and a free list. tickActors spawns or releases shells as each map actor
 * definition enters or leaves the camera bounds. changeLevel stores actor parameters in a keyed
 * table for startLevel to restore, and saveCheckpoint takes a snapshot that the hero-died screen
 * restores.
 */
package game;

import app.ui.dialog.DialogSet;
import app.ui.font.TextMetrics;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.Sprite;
import app.ui.graphics.sprite.SpriteBatch;
import app.ui.graphics.sprite.SpriteLayers;
import app.ui.graphics.tiles.LayerCache;
import app.ui.graphics.tiles.TileRenderer;
import app.ui.system.Display;
import app.ui.text.Localizer;
import app.ui.util.Trig;
import app.ui.widget.ResourceRegistry;
import app.ui.widget.TouchControls;

import game.actor.Enemy;
import game.actor.Hero;
import game.actor.Item;
import game.actor.Mover;
import game.data.GameData;
import game.fx.Camera;
import game.fx.Effects;
import game.input.Keys;
import game.scene.MenuScene;
import game.scene.OptionScreen;
import game.scene.Scene;
import game.scene.SceneFactory;
import game.record.Stats;
import game.text.Fonts;
import game.text.Languages;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Main canvas, frame-loop thread and scene for the in-game screens. update, render, enter and
 * exit switch on screenId: 4 plays the level, 7 is the pause menu, 15 shows dialog text, 16
 * steps the DialogSet script, 17 pans the camera, 18 offers a choice, 19 plays an actor group, 23
 * is the hero-died screen.
 */
public final class Game
        extends Canvas
        implements Scene, Runnable, PlayerListener {
    public static Hero mainHero;
    /**
     * Selects the branch taken by update, render, enter and exit; setScreen is the only method
     * here that assigns it.
     */
    public static int screenId;
    /**
     * The screen that was active before the last setScreen call; screen 19 returns to it when its
     * actor group finishes.
     */
    public static int currentScreen;
    public static int lastState;
    public static int lastLevel;
    public static boolean started = false;
    public static GameData gameData;
    private static ResourceRegistry resources;
    public static TileRenderer tileRenderer;
    private static Scene currentScene;
    public static TextMetrics textRenderer;
    public static int charsPerLine;
    public static int languageIndex = 0;
    public static Game instance;
    /**
     * Pan speed for screen 17 in 8.8 fixed point: 1280 >> 8 gives 5 pixels per frame. enter resets
     * any value below 256 back to 1280, so a pan always moves at least one whole pixel per step.
     */
    public static int cameraZoom;
    /**
     * Per-frame pan offsets in 8.8 fixed point, computed in enter for screen 17 from the angle
     * toward targetX/targetY.
     */
    private static int panStepX;
    private static int panStepY;
    public static int targetX;
    public static int targetY;
    /**
     * Current pan position in 8.8 fixed point; update shifts it right by 8 before moving the
     * camera.
     */
    private static int panX;
    private static int panY;
    /**
     * Frames left in the current pan; when it reaches 0, update hands control back to the dialog
     * script on screen 16.
     */
    private static int panSteps;
    /**
     * Tells startLevel how to prepare the hero: 0 starts fresh with three retries, 1 copies
     * Stats.savedHero, and 2 restores the state saved by changeLevel.
     */
    public static byte startupState;
    public static int menuOffset;
    /**
     * True while the pause menu asks whether to return to the main menu; in that state the confirm
     * and back keys are the only input read.
     */
    private static boolean confirmingReturn;
    public static boolean skipIntro;
    private static int cursorX;
    private static int cursorY;
    /**
     * Vertical position of the pause cursor for each of the four pause items, indexed by cursor.
     */
    private static int[] cursorYs;
    private static Sprite pauseBackground;
    private static Sprite pauseCursor;
    public static Image timeIcon;
    public static Image scoreIcon;
    public static Image hpTileImage;
    public static Image hpImage;
    public static Image titleImage;
    public static Image bestScoreIcon;
    public static int[] levelTypes;
    public static int[] previousLevelTypes;
    public static Image backgroundImage;
    private static Image cancelIcon;
    private static Image confirmIcon;
    private static Image pauseButton;
    private static Image startButton;
    /**
     * Copied into and out of savedCheckpoint, so a retry restores the value it had when the
     * checkpoint was taken.
     */
    private static int checkpointCount;
    public static short dialogType;
    public static short speakerId;
    public static short portraitSide;
    public static short portraitAction;
    public static short dialogIndex;
    public static short dialogParam;
    private static Mover speaker;
    private static String dialogText;
    /**
     * Formatting marks for dialogText, read from DialogSet.signs with the same dialogIndex.
     */
    private static short[] dialogSigns;
    private static int textColor;
    private static int savedColor;
    /**
     * textStart and textEnd bound the page of text being shown; drawText moves textEnd to the
     * first character it did not draw, and update moves textStart there to show the next page.
     */
    private static int textStart;
    private static int textEnd;
    private static int[] dialogRect;
    private static int[] choiceRect;
    /**
     * Frames since a type-2 dialog page appeared; after 18 frames update injects the advance key.
     */
    private static int autoTicks;
    public static int dialogValue;
    /**
     * Selected item index for the pause menu and for the choice list on screen 18.
     */
    private static int cursor;
    public static String[] menuItems;
    private static String choiceText;
    public static byte choiceIndex;
    private static short[] choiceSigns;
    /**
     * The list shows visibleCount of itemCount entries, starting at scrollOffset; moveCursor and
     * the screen-18 handler keep scrollOffset + visibleCount within itemCount.
     */
    private static byte visibleCount;
    private static byte itemCount;
    private static byte scrollOffset;
    private static Sprite portrait;
    public static Graphics currentGraphics;
    public static boolean running;
    public static int[] paramValues;
    public static int[] paramLimits;
    public static int prevLevel;
    public static int currentLevel;
    public static int levelParam;
    // actor list links: next / previous in the active or free list
    public static int[] nextLinks;
    /**
     * For a shell on the active list, prevLinks points to the shell before it; -1 marks the head
     * of either list.
     */
    private static int[] prevLinks;
    /**
     * Head of the active actor list, or -1 when no actor is active; new actors are pushed at the
     * head.
     */
    public static int firstActor;
    /**
     * Head of the free-shell list, or -1 when all 250 shells are in use.
     */
    private static int freeActor;
    /**
     * Per-frame singly linked draw list built by drawActors, sorted by ascending drawOrder.
     */
    private static int[] drawLinks;
    /**
     * The loops that tick actors store the following shell here before ticking, so an actor that
     * releases itself during its tick does not break the walk.
     */
    public static int nextActor;
    /**
     * Indexed by map actor definition: the shell that currently holds that actor, or -1 when it is
     * not spawned.
     */
    public static short[] actorSlots;
    /**
     * Indexed by map actor definition: the tile-bit mask of its rectangle, computed once in
     * resetLevel and compared against the camera mask in tickActors.
     */
    public static long[] actorBounds;
    public static Mover[] actors;
    /**
     * Actor type used by the next spawnActor call made with a negative slot; -1 when none is
     * pending.
     */
    private static int pendingType;
    /**
     * Passed to the tile renderer; resetLevel sets it to true, and it is cleared after the first
     * per-frame update.
     */
    private static boolean bgFinished;
    /**
     * Index of the actor group being played, or -1. groupStep is -1 until advanceGroup has set up
     * the members on its first call.
     */
    public static int activeGroup;
    public static int groupStep;
    public static int groupTick;
    public static int activeSlot;
    public static Mover groupLeader;
    /**
     * Map entry the hero is placed at after a level change; startLevel case 2 reads it.
     */
    private static int restoreEntry;
    private static boolean pendingSave;
    /**
     * Saved actor values keyed by a decimal string of kind, level and actor id packed into one
     * int; each value array holds the first parameter list followed by the second.
     */
    private static Hashtable savedActors;
    /**
     * Start time of the level in milliseconds; the pause screen's exit moves it forward by the
     * time spent paused.
     */
    private static long levelStartTime;
    private static long pauseStartTime;
    /**
     * Snapshot of GameData.actorParams taken by saveCheckpoint; the copy needs actorParams to have
     * at most 6000 entries.
     */
    private static short[] savedParams;
    /**
     * Snapshot of the first 38 hero vars, restored when the player retries after dying.
     */
    private static int[] savedStats;
    private static int savedX;
    private static int savedY;
    private static int savedCheckpoint;
    public static SpriteLayers[] spriteBanks;
    public static Layer[] layers;
    public static boolean showGplus;
    public static boolean effectFinished;
    private static boolean linkOpened;
    private static String gplusUrl;
    public static boolean renderReady;
    public static int timeLeft;
    public static int score;
    public static int prevScore;
    /**
     * Best score per level, indexed by currentLevel; recordScore raises an entry when it is
     * beaten.
     */
    public static int[] bestScores;
    /**
     * Starting value of timeLeft per level. timeLeft drops by one each play frame, so 1200 lasts
     * about 84 seconds at the 70 ms frame pace.
     */
    private static int[] levelTimes;
    public static int fontHeight;
    private static int defaultCharWidth;
    private static int defaultLineHeight;
    /**
     * Touch rectangles given as left, top, right and bottom corners; entries 5 and 6 are the
     * bottom-left and bottom-right soft keys, which send the flags 4096 and 8192.
     */
    private static short[][] softKeyRects;
    private static short[][] menuRects;
    private static short[][] optionRects;
    private static short[][] pauseRects;
    private static short[][] soundRects;
    /**
     * Only the x range is fixed here; pointerPressed recomputes each entry's top and bottom from
     * the current line height before testing a tap.
     */
    private static short[][] languageRects;
    private static short[][] helpRects;
    private static TouchControls touchControls;

    static {
        // Startup.init runs before any other static setup, so everything that follows can rely on
        // it having run.
        Startup.init();
        gameData = GameData.getInstance();
        resources = ResourceRegistry.getInstance();
        cameraZoom = 1280;
        menuOffset = 0;
        confirmingReturn = false;
        skipIntro = false;
        cursorX = 320;
        cursorY = 114;
        cursorYs = new int[]{114, 160, 207, 242};
        running = true;
        prevLevel = -1;
        // All four actor arrays must stay at 250 entries, because resetLevel relies on that size
        // when it ends the free list at index 249.
        actors = new Mover[250];
        nextLinks = new int[250];
        prevLinks = new int[250];
        drawLinks = new int[250];
        TileRenderer.init();
        pendingType = -1;
        bgFinished = true;
        // Survives level resets, so values saved by changeLevel are still there when startLevel
        // runs for the next level; clearStats empties it.
        savedActors = new Hashtable<>();
        savedParams = new short[6000];
        savedStats = new int[38];
        spriteBanks = new SpriteLayers[20];
        layers = new Layer[20];
        showGplus = false;
        effectFinished = false;
        linkOpened = false;
        renderReady = false;
        bestScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        levelTimes = new int[]{1200, 1200, 1200, 1200, 1400, 1400, 1400, 1400, 1600, 1600, 1600, 1600, 1600, 1600, 1600, 1600};
        fontHeight = 20;
        defaultCharWidth = 14;
        // Line spacing drawText uses when no text renderer exists: the font height plus one pixel.
        defaultLineHeight = fontHeight + 1;
        softKeyRects = new short[][] { { 120, 124, 160, 164 }, { 120, 260, 160, 300 }, { 50, 192, 90, 232 }, { 187, 192, 227, 232 }, { 493, 196, 533, 236 }, { 0, 320, 40, 360 }, { 600, 320, 640, 360 } };
        menuRects = new short[][] { { 370, 120, 450, 150 }, { 370, 151, 450, 185 }, { 370, 186, 450, 221 }, { 370, 222, 450, 255 }, { 370, 256, 450, 291 } };
        optionRects = new short[][] { { 458, 167, 502, 197 }, { 458, 257, 502, 287 } };
        pauseRects = new short[][] { { 270, 85, 365, 115 }, { 270, 135, 365, 167 }, { 270, 175, 365, 205 }, { 270, 215, 365, 245 } };
        soundRects = new short[][] { { 203, 8, 240, 33 }, { 403, 8, 441, 33 } };
        languageRects = new short[][] { { 256, 0, 387, 0 }, { 256, 0, 387, 0 }, { 256, 0, 387, 0 }, { 256, 0, 387, 0 }, { 256, 0, 387, 0 }, { 256, 0, 387, 0 } };
        helpRects = new short[][] { { 250, 332, 300, 360 }, { 336, 332, 377, 360 } };
    }

    public Game() {
        touchControls = new TouchControls();
        String allowGplusStr;
        // Enabled when the property is missing (the default is "true"), when it is "true" in any
        // letter case, or when it is "1"; any other value turns it off.
        showGplus = (allowGplusStr = readAppProperty("is-show-gplus", "true")) != null
                && ("true".equals(allowGplusStr.toLowerCase()) || "1".equals(allowGplusStr));
        gplusUrl = readAppProperty("gplus-url", "http://portal.example/go");
        this.setFullScreenMode(true);
        // Layouts, dialog data, graphics and sounds are loaded before Display.init and before the
        // HUD images are read.
        GameData.loadLayouts();
        DialogSet.init();
        GameData.loadGraphics();
        GameData.loadSounds();
        Display.init();
        timeIcon = GameUtils.loadImage("time");
        scoreIcon = GameUtils.loadImage("score");
        hpTileImage = GameUtils.loadImage("hpTile");
        hpImage = GameUtils.loadImage("hp");
        pauseButton = GameUtils.loadImage("pause");
        startButton = GameUtils.loadImage("start");
        textRenderer = new TextMetrics();
        TextMetrics.init();
        // Fits about 630 pixels of text per line, counting each character as half the font size
        // plus 2 pixels; for example, a font size of 20 gives 630 / 12 = 52 characters.
        charsPerLine = 630 / (TextMetrics.fontSize() / 2 + 2);
        // The frame thread starts here, and from then on it calls repaint every 70 ms.
        new Thread(this).start();
        instance = this;
        // Opens screen 0 through SceneFactory, with no previous scene to exit.
        setScreen(0);
    }

    /**
     * The old scene's exit runs before the new one is created. currentScreen keeps the previous
     * id for returning later. A null scene leaves paint drawing nothing.
     */
    public static void setScreen(int screen) {
        if (currentScene != null) {
            currentScene.exit();
            // Collects garbage after the old scene releases its resources, before the next scene
            // allocates its own.
            System.gc();
        }
        // Must be saved before screenId changes, because currentScreen is how screen 19 finds its
        // way back.
        currentScreen = screenId;
        screenId = screen;
        if ((currentScene = SceneFactory.create((byte) screen)) == null) {
            System.out.println("current screen is null, plz check SceneFactory Class");
        }
        if (currentScene != null) {
            currentScene.enter();
        }
    }

    /**
     * Rebuilds the actor system for a new play session: it releases every shell's sprite, fills
     * each of the 250 shells with a fresh Mover, and puts mainHero in shell 0. It then relinks all
     * shells into the free list, clears the definition-to-shell map, and spawns definition 0 into
     * shell 0. Camera, effects, dialog timers, keys, the timer and the score are reset. startLevel
     * and the retry path on screen 23 call it before any state is restored.
     */
    private static void resetLevel() {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i] != null && actors[i].sprite != null) {
                actors[i].sprite.release();
                actors[i].sprite = null;
            }
            // Every shell gets a new Mover here, so no state from an actor of the previous level
            // carries over.
            actors[i] = new Mover();
        }
        if (mainHero == null) {
            mainHero = new Hero();
        }
        mainHero.sprite = null;
        actors[0] = mainHero;
        if (ActorCount.debug) {
            ActorCount.activeCount = 0;
        }
        // Links shells 0 through 249 into one free list. After the two end fixes below it runs 0 →
        // 1 → … → 249 → -1, and the active list is empty.
        for (int i = 0; i < 250; ++i) {
            nextLinks[i] = (short) (i + 1);
            prevLinks[i] = (short) (i - 1);
            actors[i].listIndex = -1;
        }
        prevLinks[0] = -1;
        nextLinks[249] = -1;
        firstActor = -1;
        freeActor = 0;
        // Marks each definition as not spawned and caches the tile mask of its rectangle, which
        // tickActors uses as a quick visibility test.
        for (int i = 0; i < GameData.actorCount; ++i) {
            actorSlots[i] = -1;
            copyActorRect(i, Mover.hitBox);
            actorBounds[i] = tileMask(Mover.hitBox);
        }
        Camera.lockX = false;
        Camera.lockY = false;
        Effects.clearFlags();
        // freeActor is 0 at this point, so definition 0 lands in shell 0. If its type reaches
        // spawnActor's default branch, the shell keeps mainHero and gets no new Mover.
        spawnActor(0, true);
        mainHero.start();
        Mover.tickCounter = 0;
        DialogSet.dirty = false;
        mainHero.updateCamera();
        Camera.setFollow(false);
        DialogSet.timer2 = 0;
        DialogSet.timer = 0;
        DialogSet.current = null;
        bgFinished = true;
        Effects.fadePhase = 0;
        Effects.fadeTimer = 0;
        Mover.lastSprite = null;
        Mover.lastMode = 0;
        Keys.clear();
        // Passing bgFinished as true here lets the tile renderer set up its full view at the reset
        // camera position.
        tileRenderer.update(Camera.camX, Camera.camY, bgFinished);
        levelStartTime = System.currentTimeMillis();
        int level = currentLevel;
        // Each level has its own time limit; paintHud shows timeLeft, and recordScore adds it to
        // the score.
        timeLeft = levelTimes[level];
        score = 0;
        Hero.hudOffsetX = 0;
        Hero.hudOffsetY = 0;
        Hero.hudTimer = 0;
    }

    /**
     * Completes a level switch according to startupState, then applies the steps shared by all
     * three cases. It resets the counters of dialog entries in state 2, may move the hero to the
     * stage corner, takes a checkpoint, writes the save record and clears the keys. The checkpoint
     * is taken last, so a retry after death returns to the fully prepared start of the level.
     */
    public static void startLevel() {
        switch (startupState) {
            case 0: {
                resetLevel();
                mainHero.reset();
                // vars[8] holds the retries left; screen 23 uses one per retry and ends the game
                // when it reaches 0.
                mainHero.vars[8] = 3;
                setScreen(4);
                break;
            }
            case 1: {
                resetLevel();
                Mover hero = mainHero;
                Mover saved = Stats.savedHero;
                if (saved != null) {
                    hero.x = saved.x;
                    hero.y = saved.y;
                    // Copies all of the saved hero's vars, which requires the saved array to be at
                    // least as long as the hero's.
                    System.arraycopy(saved.vars, 0, hero.vars, 0, hero.vars.length);
                }
                mainHero.updateCamera();
                Camera.setFollow(false);
                setScreen(4);
                break;
            }
            case 2: {
                resetLevel();
                // Places the hero at the entry chosen in changeLevel, then runs one actor pass so
                // that actors visible from there are spawned before their saved values are
                // applied.
                mainHero.placeAt(Mover.lookupEntry(restoreEntry));
                mainHero.moveTo(0, -1, true);
                tickActors();
                int level = currentLevel;
                Enumeration keys = savedActors.keys();
                while (keys.hasMoreElements()) {
                    String key;
                    int packed;
                    // key layout: kind (2 bits) | level (6 bits) | actor id (24 bits)
                    if (level != ((packed = Integer.parseInt(key = (String) keys.nextElement())) >> 24 & 0x3f)) {
                        continue;
                    }
                    // Only kind 0 entries are restored; entries of any other kind are skipped by
                    // the default branch.
                    int flag = packed >> 30 & 3;
                    int actorId = packed & 0xffffff;
                    // Values come back in the order changeLevel wrote them: one per entry of the
                    // first parameter list, then one per entry of the second.
                    short[] savedValues = (short[]) savedActors.get(key);
                    switch (flag) {
                        case 0:
                            // Values apply only to actors that are spawned now; entries for actors
                            // outside the view stay in the table unused.
                            if (actorSlots[actorId] >= 0) {
                                Mover actor;
                                if ((actor = actors[actorSlots[actorId]]) != null && actor.hasFlag(-2147483628)) {
                                    byte[][] paramLists = actor.getParamLists();
                                    int index = 0;
                                    if (paramLists[0] != null) {
                                        int count = paramLists[0].length;
                                        for (int j = 0; j < count; j++) {
                                            short val = savedValues[index++];
                                            Mover.setParam(actor.id, paramLists[0][j], val);
                                            if (paramLists[0][j] == 2) {
                                                // Besides updating the parameter table, a few
                                                // parameter ids also set live fields: 2 is the
                                                // state, 8 and 9 are pixel positions shifted into
                                                // 8.8 fixed point, 7 is the frame and 3 is the
                                                // variant.
                                                actor.state = val;
                                            } else if (paramLists[0][j] == 8) {
                                                actor.x = val << 8;
                                            } else if (paramLists[0][j] == 9) {
                                                actor.y = val << 8;
                                            } else if (paramLists[0][j] == 7) {
                                                actor.frame = val;
                                                actor.applyFrame(actor.frame);
                                            } else if (paramLists[0][j] == 3) {
                                                actor.variant = val;
                                                actor.applyVariant(actor.variant);
                                            }
                                        }
                                    }
                                    // The second list, which restores raw vars, is skipped for
                                    // actors that carry this flag.
                                    if (!actor.hasFlag(-2147483392) && paramLists[1] != null) {
                                        int count = paramLists[1].length;
                                        for (int j = 0; j < count; j++) {
                                            actor.vars[paramLists[1][j]] = savedValues[index++];
                                        }
                                    }
                                }
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }
                    continue;
                }
                mainHero.updateCamera();
                Camera.setFollow(false);
                // After a level change the scene moves to screen 16, so the dialog script goes on
                // from where changeLevel was called.
                if (pendingSave) {
                    setScreen(16);
                    break;
                }
                setScreen(4);
                break;
            }
            default:
                break;
        }
        for (int i = 0; i < DialogSet.counters.length; ++i) {
            if (DialogSet.states[i] == 2) {
                DialogSet.counters[i] = 0;
            }
        }
        Camera.setFollow(false);
        if (hasStageFlag((byte) 4)) {
            // Operator precedence makes this (bounds[0] + 40) << 8: the hero starts 40 pixels
            // inside the left and bottom edges of the camera bounds, converted to 8.8 fixed point.
            mainHero.x = Camera.bounds[0] + 40 << 8;
            mainHero.y = Camera.bounds[3] - 40 << 8;
        }
        // Taken after all placement steps, so the retry on screen 23 restores this exact starting
        // state.
        saveCheckpoint();
        Stats.saveRecord("KINGOFHADES_GAME", 1);
        Keys.clear();
    }

    /**
     * Draws the play view and the HUD overlay. It clears the screen, draws the tile map unless
     * blinking or the stage flag is set, then the sorted actors, a vertical line at x = 80, sprite
     * batches, transitions and windows. After that it draws the HP bar, score and timer, and
     * finally the pause or start button that matches the screen.
     */
    private static void paintHud(Graphics graphics) {
        fillScreen(graphics, 0);
        Effects.blink();
        if (!Effects.isBlinking() && !hasStageFlag((byte) 4)) {
            tileRenderer.draw(graphics, Camera.camX, Camera.camY);
        }
        drawActors(graphics);
        graphics.setColor(16301247);
        graphics.drawLine(80, 0, 80, 360);
        SpriteBatch.draw(graphics);
        Effects.drawTransitions(graphics);
        Effects.drawWindows(graphics);
        int iconW = hpImage.getWidth();
        int iconH = hpImage.getHeight();
        short hp = mainHero.vars[1];
        short maxHp = mainHero.vars[2];
        graphics.drawImage(hpTileImage, 1, 1, 20);
        graphics.setColor(0);
        graphics.drawRect(20, 5, iconW + 2, iconH + 1);
        // Clips the HP image to the share of health left. For example, a 60-pixel image with hp 3
        // of maxHp 4 shows 60 * 3 / 4 = 45 pixels. maxHp must be nonzero.
        graphics.setClip(21, 6, iconW * hp / maxHp, iconH);
        graphics.drawImage(hpImage, 21, 6, 20);
        // Restores the full-screen clip, so later drawing is not cut to the HP bar.
        graphics.setClip(0, 0, 640, 360);
        graphics.drawImage(scoreIcon, 1, 20, 20);
        drawText(graphics, String.valueOf(score), 0, 40, 22, 20, 1, 15, false, 0, 0);
        graphics.drawImage(timeIcon, 1, 38, 20);
        drawText(graphics, String.valueOf(timeLeft), 0, 40, 40, 20, 1, 15, false, 0, 0);
        if (screenId == 4) {
            graphics.drawImage(pauseButton, 0, 360 - pauseButton.getHeight(), 20);
            return;
        }
        if (screenId == 7) {
            graphics.drawImage(startButton, 0, 360 - startButton.getHeight(), 20);
        }
    }

    /**
     * Sets up a scrolling list and resets its view to the top; callers run it before moveCursor or
     * drawListItems.
     */
    public static void setListRange(byte visible, byte count) {
        visibleCount = visible;
        itemCount = count;
        scrollOffset = 0;
    }

    /**
     * Moves a list selection one step in response to key flags and keeps the scroll window around
     * it. Going past either end wraps around and jumps the window to the matching end. For
     * example, with 6 items and 4 visible, moving down from 3 to 4 gives 4 >= 4, 4 <= 6 and 0 + 4
     * < 6, so scrollOffset becomes 1.
     */
    public static int moveCursor(int selectedIndex) {
        if (Keys.isPressed(5)) {
            --selectedIndex;
            if (selectedIndex < itemCount - visibleCount && scrollOffset >= selectedIndex && scrollOffset > 0) {
                --scrollOffset;
            }
            if (selectedIndex == -1) {
                selectedIndex = menuItems.length - 1;
                // After wrapping to the last item, the window scrolls to show the last
                // visibleCount items.
                scrollOffset = (byte) (itemCount - visibleCount);
            }
        } else if (Keys.isPressed(10)) {
            ++selectedIndex;
            if (selectedIndex >= visibleCount && selectedIndex <= itemCount && scrollOffset + visibleCount < itemCount) {
                ++scrollOffset;
            }
            if (selectedIndex == menuItems.length) {
                selectedIndex = 0;
                scrollOffset = 0;
            }
        }
        return selectedIndex;
    }

    /**
     * bounds follows the layout {0, x, y, width, height} used by the dialog rectangles. Each
     * visible item gets one line, the selected one is drawn in color 126, and the item at index
     * scrollOffset goes on the top line.
     */
    private static void drawListItems(Graphics graphics, int[] bounds, int textColor, int color) {
        int x = bounds[1];
        int top = bounds[2] + 3;
        int width = bounds[3];
        int lineHeight = Fonts.lineHeight;
        for (int i = scrollOffset; i < visibleCount + scrollOffset; ++i) {
            if (cursor == i) {
                GameUtils.drawScrollingText(graphics, menuItems[i], x, top + lineHeight * (i - scrollOffset), width, Fonts.lineHeight, 126, color);
            } else {
                GameUtils.drawScrollingText(graphics, menuItems[i], x, top + lineHeight * (i - scrollOffset), width, Fonts.lineHeight, textColor, color);
            }
        }
    }

    public static void updateActors() {
        // Ticks only the actors on the active list, without the spawn pass and movement of
        // tickActors; the dialog and choice screens use it so that animations keep running while
        // the level is frozen.
        for (int i = firstActor; i >= 0; i = nextActor) {
            nextActor = nextLinks[i];
            actors[i].tick();
        }
    }

    /**
     * Shows up to two lines of dialog text from textStart inside rect. The line length is the rect
     * width divided by the font size plus 2: a 620-pixel window with a font size of 20 gives 620 /
     * 22 = 28 characters. drawText leaves textEnd at the first undrawn character, which the
     * advance key then turns into the next page.
     */
    private static void drawTextBlock(Graphics g, int mode, int[] rect) {
        dialogText = dialogText.toLowerCase();
        int lineChars;
        if (textRenderer != null) {
            lineChars = rect[3] / (TextMetrics.fontSize() + 2);
        } else {
            lineChars = rect[3] / defaultCharWidth;
        }
        drawText(g, dialogText, textStart, rect[1], rect[2], 20, 2, lineChars, false, 0, 0);
    }

    /**
     * Column 1 of a text style row selects the font size; unknown values fall back to the small
     * font.
     */
    private static Font fontForStyle(int index) {
        switch (GameData.textStyles[index][1]) {
            case 0:
                return Fonts.small;
            case 1:
                return Fonts.medium;
            case 2:
                return Fonts.large;
            default:
                return Fonts.small;
        }
    }

    /**
     * Column 0 of a text style row selects the color; 0 means white, and any other value indexes
     * Fonts.colors.
     */
    private static int colorForStyle(int index) {
        short style;
        switch (style = GameData.textStyles[index][0]) {
            case 0:
                return 16777215;
            default:
                return Fonts.colors[style];
        }
    }

    /**
     * Steps the sprite's animation, draws it, and reports whether it has reached the done state
     * checked with 4; a null sprite draws nothing and returns false.
     */
    public static boolean drawSprite(Graphics graphics, Sprite sprite) {
        if (sprite == null) {
            return false;
        }
        sprite.update();
        sprite.draw(graphics);
        if (sprite.isDone(4)) {
            return true;
        }
        return false;
    }

    /**
     * Draws first and repositions afterwards, so the new position (50, 195) takes effect from the
     * next frame.
     */
    private static void drawSpriteAt(Graphics graphics, Sprite sprite) {
        if (sprite == null) {
            return;
        }
        sprite.drawOverlay(graphics);
        sprite.setPosition(50, 195);
        sprite.update();
    }

    /**
     * Each frame's logic runs here on the paint call, because update is called just before render;
     * there is one logic step per repaint the frame thread requests.
     */
    protected final void paint(Graphics g) {
        Effects.activeFlags = Effects.getFlags();
        currentGraphics = g;
        if (skipIntro) {
            fillScreen(g, 16777215);
            // Centers the skip prompt by moving left by a quarter of charsPerLine times the font
            // size: 52 characters at size 20 starts at 320 - 260 = 60.
            drawText(g, Localizer.getInstance().get("STR_SKIP"), 0, 320 - charsPerLine * TextMetrics.fontSize() / 2 / 2, 160, 20, 4, charsPerLine, false, 0, 0);
            if (Keys.isPressed(262144)) {
                skipIntro = false;
                // Music resumes only on screen 2, and only when sound is enabled.
                if (Display.musicOn && screenId == 2) {
                    Display.start(0, -1);
                }
            }
            return;
        }
        if (currentScene == null) {
            System.out.println("CGame.paint():Current Screen is null");
        }
        if (currentScene != null) {
            currentScene.update();
            currentScene.render(g);
            if (screenId == 4) {
                touchControls.paint(g);
            }
        }
    }

    /**
     * While the skip overlay is shown, any mapped key just dismisses it and is not passed on as
     * input.
     */
    protected final void keyPressed(int code) {
        int flag = Keys.toFlag(code);
        if (skipIntro) {
            if (flag != 0) {
                skipIntro = false;
                if (Display.musicOn && screenId == 2) {
                    Display.start(0, -1);
                }
            }
            return;
        }
        setKeyFlags(flag);
    }

    public static void setKeyFlags(int flags) {
        // Key state is a bitmask: presses OR bits in, and releases or Keys.clear remove them, so
        // several keys can be held at once.
        Keys.flags |= flags;
    }

    protected final void keyReleased(int keyCode) {
        int flag = Keys.toFlag(keyCode);
        clearKeyFlags(flag);
    }

    public static void clearKeyFlags(int flags) {
        Keys.flags &= ~flags;
    }

    @Override
    public final void run() {
        while (running) {
            // Sets a deadline 70 ms ahead and yields until it passes, which caps the loop at about
            // 14 repaints per second.
            long next = System.currentTimeMillis() + 70L;
            Keys.poll();
            if (screenId == 4) {
                touchControls.update();
            }
            this.repaint();
            while (next > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!running) {
            // Once running is cleared, the loop ends and the thread shuts the MIDlet down.
            CMIDlet.midlet.notifyDestroyed();
            CMIDlet.midlet.destroyApp(true);
        }
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // Also resets the clip to the full 640×360 screen, which later drawing relies on.
        g.setClip(0, 0, 640, 360);
        g.fillRect(0, 0, 640, 360);
    }

    /**
     * Drops level data so the next level can load its own. Actor parameters, the slot maps, groups
     * and dialog scripts are always cleared, along with the tile map through its reset call. When
     * flag is true it also releases every loaded animation and layer; screens that go back to the
     * main menu pass true.
     */
    public static void clearResources(boolean flag) {
        GameData.actorParams = null;
        GameData.actorOffsets = null;
        actorSlots = null;
        actorBounds = null;
        if (tileRenderer != null) {
            tileRenderer.map.reset(flag);
        }
        if (flag) {
            for (int i = 0; i < GameData.animationCount; ++i) {
                if (GameData.animations[i] != null) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < GameData.layers.length; ++i) {
                if (GameData.layers[i] != null) {
                    GameData.layers[i].release();
                    GameData.layers[i] = null;
                }
            }
            LayerCache.layer = null;
        }
        GameData.groupSteps = null;
        GameData.groupSizes = null;
        GameData.groupMembers = null;
        GameData.groupParams = null;
        // Group tracking goes back to its idle value of -1, because the level's group tables were
        // just cleared.
        activeGroup = -1;
        groupStep = -1;
        activeSlot = -1;
        DialogSet.scripts = null;
        DialogSet.commands = null;
        DialogSet.texts = null;
        System.gc();
    }

    /**
     * Stores the type of a definition for the next spawnActor call made with a negative slot;
     * spawnActor clears it once a shell has been built with that type.
     */
    public static void prepareActorType(int actorSlot) {
        pendingType = GameData.actorTypes[actorSlot < 0 ? (short) -1 : GameData.actorParams[0 + GameData.actorOffsets[actorSlot]]];
    }

    /**
     * Takes the head of the free list and tries to activate it. actorSlot is a map definition
     * index, or negative to spawn the pending type. The type selects whether the shell gets a new
     * Enemy, a new Item or a plain Mover. If activate succeeds, the shell moves to the head of the
     * active list and the definition maps to it; if not, it stays free and null is returned.
     */
    public static Mover spawnActor(int actorSlot, boolean forceSpawn) {
        ActorCount.check(freeActor >= 0, "No available actor shells!");
        ActorCount.check(actorSlot < 0 || actorSlots[actorSlot] < 0, "actor #" + actorSlot + " has been already activated.");
        short i = (short) freeActor;
        createShell: {
            if (actorSlot >= 0 || forceSpawn) {
                int type;
                if (actorSlot >= 0) {
                    // Definitions with parameter bit 2 set are not rebuilt unless spawning is
                    // forced; the shell keeps its current object and activate still decides the
                    // result.
                    if ((GameData.actorParams[2 + GameData.actorOffsets[actorSlot]] & 2) != 0 && !forceSpawn) {
                        break createShell;
                    }
                    short typeIndex = GameData.actorParams[0 + GameData.actorOffsets[actorSlot]];
                    type = GameData.actorTypes[typeIndex];
                } else {
                    type = pendingType;
                }
                if (type >= 0) {
                    switch (type) {
                        case 3:
                        case 4:
                        case 5:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 36:
                        case 37:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 60:
                        case 81:
                        case 102:
                        case 103:
                        case 104: {
                            actors[i] = new Enemy();
                            break;
                        }
                        case 52:
                        case 53:
                        case 56:
                        case 57:
                        case 58:
                        case 59: {
                            actors[i] = new Item();
                            break;
                        }
                        default: {
                            // Shell 0 holds mainHero after resetLevel, and this check keeps the
                            // hero object from being replaced by a plain Mover.
                            if (actors[i] != mainHero) {
                                actors[i] = new Mover();
                            }
                            break;
                        }
                    }
                    actors[i].listIndex = -1;
                    // A pending type is used once: after any shell has been built, later
                    // negative-slot spawns need a new prepareActorType call.
                    if (pendingType >= 0) {
                        pendingType = -1;
                    }
                }
            }
        }
        if (i < 0) {
            return null;
        }
        if (actors[i].activate(i, actorSlot, forceSpawn)) {
            if (actorSlot >= 0) {
                actorSlots[actorSlot] = i;
            }
            // Unlinks the shell from the head of the free list and gives the new free head no
            // predecessor.
            if ((freeActor = nextLinks[i]) >= 0) {
                prevLinks[freeActor] = -1;
            }
            // Pushes the shell onto the head of the active list, so tick passes see the newest
            // actors first.
            nextLinks[i] = firstActor;
            if (firstActor >= 0) {
                prevLinks[firstActor] = i;
            }
            firstActor = i;
            ActorCount.update();
            return actors[i];
        }
        return null;
    }

    /**
     * Reverses spawnActor for the shell at actorIndex, if the actor agrees through canRelease. It
     * clears the definition's slot, unlinks the shell from the active list (updating firstActor
     * when it was the head), and pushes it onto the free list. The released Mover is returned so
     * the caller can reset it; null means the actor refused to be released.
     */
    public static Mover releaseActor(int actorIndex) {
        int ownerSlot;
        ActorCount.check((ownerSlot = actors[actorIndex].id) < 0 || actorSlots[ownerSlot] >= 0, "actor " + ownerSlot + " has not been activated yet.");
        if (actors[actorIndex].canRelease()) {
            if (ownerSlot >= 0) {
                actorSlots[ownerSlot] = -1;
            }
            // A shell with no predecessor is the active head, so firstActor moves to its
            // successor.
            if (prevLinks[actorIndex] >= 0) {
                nextLinks[prevLinks[actorIndex]] = nextLinks[actorIndex];
            } else {
                firstActor = nextLinks[actorIndex];
            }
            if (nextLinks[actorIndex] >= 0) {
                prevLinks[nextLinks[actorIndex]] = prevLinks[actorIndex];
            }
            prevLinks[actorIndex] = -1;
            // The shell becomes the new free head, and spawnActor will reuse it first.
            nextLinks[actorIndex] = freeActor;
            if (freeActor >= 0) {
                prevLinks[freeActor] = (short) actorIndex;
            }
            freeActor = (short) actorIndex;
            ActorCount.activeCount--;
            if (ActorCount.debug) {
                ActorCount.trace(" -- _active_actors_count " + ActorCount.activeCount);
            }
            return actors[actorIndex];
        }
        return null;
    }

    /**
     * Returns the actor for a definition, and spawns and starts it by force when it is not active,
     * so group members exist even when they are off screen.
     */
    public static Mover getActor(int slotIndex) {
        if (actorSlots[slotIndex] < 0) {
            spawnActor(slotIndex, true).start();
        }
        return actors[actorSlots[slotIndex]];
    }

    /**
     * Draws the active actors in two passes. The first inserts each actor that has a non-negative
     * drawOrder and the required flag into a list sorted by ascending drawOrder, then draws that
     * list. The second pass calls drawAt on every active actor at its screen position, (x >> 8) -
     * camX.
     */
    private static void drawActors(Graphics graphics) {
        int currentIdx = -1;
        // build a list of visible actors sorted by draw order
        for (int i = firstActor; i >= 0; i = nextLinks[i]) {
            int order;
            if ((order = actors[i].drawOrder) >= 0 && actors[i].hasFlag(-2147483640)) {
                int j = currentIdx;
                int prevIdx = -1;
                // Walks past entries with a smaller drawOrder, so a new actor goes in front of any
                // entry with an equal one. Inserting orders 5, 2 and 7 gives the list 2, 5, 7.
                for (; j >= 0 && actors[j].drawOrder < order; j = drawLinks[j]) {
                    prevIdx = j;
                }
                if (prevIdx < 0) {
                    currentIdx = i;
                } else {
                    drawLinks[prevIdx] = i;
                }
                drawLinks[i] = j;
            }
        }
        nextActor = currentIdx;
        while (nextActor >= 0) {
            actors[nextActor].draw(graphics);
            nextActor = drawLinks[nextActor];
        }
        for (int i = firstActor; i >= 0; i = nextLinks[i]) {
            Mover actor = actors[i];
            actor.drawAt(graphics, (actor.x >> 8) - Camera.camX, (actor.y >> 8) - Camera.camY);
        }
    }

    /**
     * One play frame: an actor pass, then group playback or camera following, then a tile update.
     * The camera stops following during screen 17, where the pan moves it directly.
     */
    private static void updateFrame() {
        tickActors();
        if (activeGroup >= 0) {
            advanceGroup();
        } else if (screenId == 17) {
            Camera.setFollow(false);
        } else {
            Camera.setFollow(true);
        }
        tileRenderer.update(Camera.camX, Camera.camY, bgFinished);
        bgFinished = false;
    }

    /**
     * First walks every map definition from last to first, spawning those that should exist and
     * releasing those that should not. A definition exists when its parameter bit 4 marks it
     * persistent, or when both its tile mask and its rectangle overlap the camera bounds. It then
     * ticks the active actors in one of four modes: group members, actors frozen by
     * DialogSet.timer, dying actors under DialogSet.timer2, or normal movement. It returns early
     * when an actor's step starts the dialog screen 16.
     */
    private static void tickActors() {
        long viewMask = tileMask(Camera.bounds);
        for (int i = GameData.actorCount - 1; i >= 0; --i) {
            boolean persistent = (GameData.actorParams[2 + GameData.actorOffsets[i]] & 4) == 4;
            // The tile-mask AND is a quick test; the exact rectangle overlap is also required
            // before a non-persistent actor is spawned.
            boolean canRender = (actorBounds[i] & viewMask) != 0L;
            boolean overlaps = GameUtils.rectsOverlap(Camera.bounds, copyActorRect(i, Mover.hitBox));
            boolean shouldExist = persistent || canRender && overlaps;
            boolean shouldRemove = !shouldExist;
            short slot = actorSlots[i];
            if (shouldExist) {
                Mover actor;
                if (slot < 0 && (actor = spawnActor(i, false)) != null) {
                    try {
                        actor.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Mover actor;
                if (shouldRemove && slot >= 0 && (actor = releaseActor(slot)) != null) {
                    // The released actor's onSpawn runs right away, preparing the freed shell for
                    // its next use.
                    actor.onSpawn();
                }
            }
        }
        // While a group plays, its members only tick and animate; other actors go on in the modes
        // below.
        boolean groupActive = groupStep >= 0 && activeGroup >= 0;
        for (int k = firstActor; k >= 0; k = nextActor) {
            nextActor = nextLinks[k];
            Mover actor = actors[k];
            if (groupActive && actor.groupIndex >= 0) {
                actor.tick();
                actor.animate();
            } else if (DialogSet.timer > 0 && actor.freezable && screenId != 19) {
                actor.tick();
                actor.attack();
                if (!DialogSet.isReady() && DialogSet.current != null && DialogSet.current.done) {
                    setScreen(16);
                    return;
                }
            } else if (DialogSet.timer2 > 0 && actor.dying && screenId != 19) {
                actor.hurt();
                if (!DialogSet.isComplete() && DialogSet.current != null && DialogSet.current.done) {
                    setScreen(16);
                    return;
                }
            } else {
                actor.tick();
                // During a camera pan the hero still ticks, but only the other actors move and
                // collide.
                if (screenId == 17) {
                    if (actor != mainHero) {
                        actor.move();
                        actor.collide();
                    }
                } else {
                    actor.move();
                    actor.collide();
                    // A collision can switch to screen 16; the pass stops there, so no actor moves
                    // under the dialog screen.
                    if (screenId == 16) {
                        return;
                    }
                    // A camera target set elsewhere takes priority; otherwise the camera follows
                    // the hero once the hero has moved.
                    if (Camera.target != null) {
                        Camera.target.updateCamera();
                    } else if (mainHero == actor) {
                        mainHero.updateCamera();
                    }
                }
            }
        }
    }

    // one bit per map tile (in 256-pixel units) covered by the rectangle
    private static long tileMask(short[] hitBox) {
        // hitBox holds left, top, right and bottom in pixels, and each map cell is 256 pixels. For
        // a map 1024 pixels wide, maxX = 1023 >> 8 = 3 and the stride is 4. A rectangle from x 300
        // to 700 on row 0 covers columns 1 and 2, giving the mask 0b110.
        long result = 0L;
        int maxX = tileRenderer.map.width - 1 >> 8;
        int mapH = tileRenderer.map.height - 1 >> 8;
        int maxTileX;
        if ((maxTileX = hitBox[2] >> 8) > maxX) {
            maxTileX = maxX;
        }
        int maxTileY;
        if ((maxTileY = hitBox[3] >> 8) > mapH) {
            maxTileY = mapH;
        }
        int startTileY;
        if ((startTileY = hitBox[1] >> 8) < 0) {
            startTileY = 0;
        }
        int startTileX;
        if ((startTileX = hitBox[0] >> 8) < 0) {
            startTileX = 0;
        }
        int stride = maxX + 1;
        long rowBit = 1L << startTileY * stride;
        // Each row moves the bit base up by one stride, so cell (c, r) maps to bit r * stride + c.
        for (; startTileY <= maxTileY; startTileY++) {
            for (int c = startTileX; c <= maxTileX; ++c) {
                result |= rowBit << c;
            }
            rowBit <<= stride;
        }
        return result;
    }

    /**
     * Copies the four rectangle values stored at offset 10 of the definition's parameters into
     * rect and returns rect; callers reuse Mover.hitBox as a scratch buffer.
     */
    private static short[] copyActorRect(int n, short[] rect) {
        System.arraycopy(GameData.actorParams, GameData.actorOffsets[n] + 10, rect, 0, 4);
        return rect;
    }

    /**
     * Linear scan that returns the first group whose member list contains the actor's id, or -1
     * when no group does.
     */
    public static int findGroupOf(int actor) {
        for (int j = 0; j < GameData.groupCount; ++j) {
            for (int l = 0; l < GameData.groupSizes[j]; ++l) {
                if (GameData.groupMembers[j][l] == actor) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Stops group playback. It clears the group indices, releases the actor at activeSlot (which
     * must be a valid definition index), starts transition 3, and, when the hero took part, stops
     * the hero's action and masks and sets its state and flags.
     */
    public static void cancelGroup() {
        activeGroup = -1;
        groupStep = -1;
        groupTick = -1;
        short n;
        if ((n = actorSlots[activeSlot]) >= 0) {
            actors[n].release(false);
        }
        activeSlot = -1;
        groupLeader = null;
        Effects.setTransition(3);
        if (mainHero.groupIndex >= 0) {
            mainHero.stopAction();
            mainHero.moveTo(0, -1, true);
            mainHero.state &= 0x300000ff;
            mainHero.addFlags(1077936128);
        }
    }

    /**
     * Plays the active group one frame at a time. The first call, when groupStep is negative,
     * clears every active actor's group index, spawns each member through getActor, numbers the
     * members, and may start a transition, depending on the leader's var 16399. Later calls
     * advance groupStep every frame, or every third frame in slow motion, end the group once
     * groupSteps is reached, and choose the camera mode from var 16399.
     */
    private static void advanceGroup() {
        if (groupStep < 0) {
            for (int n = firstActor; n >= 0; n = nextLinks[n]) {
                actors[n].groupIndex = -1;
            }
            groupStep = 0;
            groupTick = 0;
            for (int index = 0; index < GameData.groupSizes[activeGroup]; ++index) {
                Mover member;
                (member = getActor(GameData.groupMembers[activeGroup][index])).groupIndex = index;
                member.groupPhase = 0;
                member.animate();
            }
            if (groupLeader.getVar(16399) == 0 || groupLeader.getVar(16399) == 1) {
                Effects.setTransition(0);
            }
            return;
        }
        if (Effects.slowMotion) {
            // In slow motion groupTick counts frames and groupStep rises when the count hits a
            // multiple of 3: ticks 1, 2 and 3 give one step.
            if (++groupTick % 3 == 0) {
                ++groupStep;
            }
        } else {
            // Outside slow motion groupTick grows by 3 each frame, which keeps it on the same
            // scale of three units per step.
            groupTick += 3;
            ++groupStep;
        }
        if (groupStep >= GameData.groupSteps[activeGroup]) {
            cancelGroup();
            // Screen 19 exists only for group playback, so the previous screen comes back when the
            // group ends.
            if (screenId == 19) {
                setScreen(currentScreen);
            }
        } else if (groupLeader.getVar(16399) != 2 && groupLeader.getVar(16399) != 1) {
            Camera.focusX = groupLeader.x >> 8;
            Camera.focusY = groupLeader.y >> 8;
            if (groupLeader.groupPhase == 0) {
                Camera.setFollow(true);
                return;
            }
            Camera.setFollow(false);
        } else {
            Camera.setFollow(true);
            if (groupLeader.getVar(16399) == 1) {
                mainHero.updateCamera();
            }
        }
    }

    /**
     * Saves the state of every flagged active actor and then starts loading another level. x, y
     * and fade are not read; entry is kept for startLevel case 2.
     */
    public static void changeLevel(int level, int x, int y, int entry, boolean fade) {
        restoreEntry = entry;
        pendingSave = true;
        // This first pass writes state, position in pixels, frame and variant into the parameter
        // table for each flagged actor; it runs before the packing pass below.
        for (int i = firstActor; i >= 0; i = nextLinks[i]) {
            Mover actor;
            if ((actor = actors[i]) != null && actor.hasFlag(-2147483628)) {
                Mover.setParam(actor.id, (short) 2, actor.state);
                Mover.setParam(actor.id, (short) 8, actor.x >> 8);
                Mover.setParam(actor.id, (short) 9, actor.y >> 8);
                Mover.setParam(actor.id, (short) 7, actor.frame);
                Mover.setParam(actor.id, (short) 3, actor.variant);
            }
        }
        int current = currentLevel;
        for (int i = firstActor; i >= 0; i = nextLinks[i]) {
            Mover mover;
            if ((mover = actors[i]) != null && mover.hasFlag(-2147483628)) {
                byte[][] paramLists;
                int count0 = (paramLists = mover.getParamLists())[0] == null ? 0 : paramLists[0].length;
                int count1 = paramLists[1] == null ? 0 : paramLists[1].length;
                short[] values = new short[count0 + count1];
                int next = 0;
                if (paramLists[0] != null) {
                    for (int index = 0; index < count0; index++) {
                        values[next++] = mover.getVar(paramLists[0][index]);
                    }
                }
                if (paramLists[1] != null) {
                    for (int index = 0; index < count1; index++) {
                        values[next++] = mover.vars[paramLists[1][index]];
                    }
                }
                // Key packing: kind 0 in bits 30–31, the low 6 bits of the level in bits 24–29,
                // and the low 24 bits of the actor id. Level 3 with actor 17 gives (3 << 24) | 17
                // = 50331665. Saving again for the same actor and level replaces the earlier
                // entry.
                savedActors.put(String.valueOf((0 & 3) << 30 | (current & 0x3f) << 24 | mover.id & 0xffffff), values);
            }
        }
        // startupState 2 makes startLevel restore these values once the level has loaded.
        startupState = 2;
        setLevel(level);
    }

    public static void setLevel(int n) {
        prevLevel = currentLevel;
        currentLevel = n;
        // Screen 3 is created through SceneFactory like every other screen; prevLevel keeps the
        // level being left.
        setScreen(3);
    }

    /**
     * Clears all dialog counters and variables and every saved actor value, so a new game carries
     * nothing over.
     */
    public static void clearStats() {
        for (int i = 0; i < DialogSet.counters.length; ++i) {
            DialogSet.counters[i] = 0;
        }
        for (int i = 0; i < DialogSet.variables.length; ++i) {
            DialogSet.variables[i] = 0;
        }
        savedActors.clear();
    }

    /**
     * If the app is hidden during play, the game opens the pause menu. Other screens, except
     * pause, show the skip overlay when the app comes back. Music is stopped in every case.
     */
    protected final void hideNotify() {
        if (screenId == 4) {
            setScreen(7);
            skipIntro = false;
        } else {
            skipIntro = true;
        }
        if (screenId == 7) {
            skipIntro = false;
        }
        Display.stop(0);
    }

    protected final void showNotify() {
        if (Display.musicOn && screenId == 2) {
            Display.start(0, -1);
        }
        // Clears key bits that could be left set by presses made while the app was hidden.
        Keys.clear();
    }

    @Override
    public final void playerUpdate(Player player, String event, Object data) {
        // Rewinds the player at end of media so the track can play again; errors from the rewind
        // are ignored.
        if (event.equals("endOfMedia")) {
            try {
                player.setMediaTime(0L);
            } catch (Exception ex) {
            }
        }
    }

    private static boolean hasStageFlag(byte n) {
        // Reports whether bit 4 of GameData.stageFlags is set.
        if ((GameData.stageFlags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the hero's first 38 vars, its position, the checkpoint count, the dialog counters
     * and the whole actor parameter table, which is everything the retry on screen 23 restores.
     */
    private static void saveCheckpoint() {
        for (int i = 0; i < savedStats.length; ++i) {
            savedStats[i] = mainHero.vars[i];
        }
        savedX = mainHero.x;
        savedY = mainHero.y;
        savedCheckpoint = checkpointCount;
        for (int i = 0; i < DialogSet.savedCounters.length; ++i) {
            DialogSet.savedCounters[i] = DialogSet.counters[i];
        }
        System.arraycopy(GameData.actorParams, 0, savedParams, 0, GameData.actorParams.length);
    }

    private static String readAppProperty(String key, String defaultValue) {
        String value;
        if ((value = CMIDlet.midlet.getAppProperty(key)) == null) {
            return defaultValue;
        }
        // Present values are trimmed, so surrounding whitespace does not affect the comparisons in
        // the constructor.
        return value.trim();
    }

    @Override
    public final void update() {
        switch (screenId) {
            case 4: {
                // The key that opens the pause screen here is also the one that skips group
                // playback below, so a single press can do both.
                if (Keys.isPressed(4096)) {
                    setScreen(7);
                }
                // timeLeft drops by one each play frame, whatever the frame actually lasted.
                --timeLeft;
                boolean groupWasActive = activeGroup >= 0;
                updateFrame();
                // When the leader's var 16399 is 0, the key runs frames without drawing until the
                // group ends, which skips the scene.
                if (groupLeader != null && groupLeader.getVar(16399) == 0 && groupWasActive && Keys.isPressed(4096)) {
                    while (activeGroup >= 0 && groupStep >= 0) {
                        updateFrame();
                    }
                }
                return;
            }
            case 7: {
                cursor = moveCursor(cursor);
                cursorY = cursorYs[cursor];
                if (confirmingReturn) {
                    // 20480 is the confirm mask that pointer taps also send. Confirming a return
                    // frees all level data, opens screen 2 and starts effect 14.
                    if (Keys.isPressed(20480)) {
                        clearResources(true);
                        setScreen(2);
                        Effects.startEffect(14);
                        break;
                    }
                    if (Keys.isPressed(8192)) {
                        confirmingReturn = false;
                    }
                    return;
                }
                if (Keys.isPressed(20480)) {
                    switch (cursor) {
                        case 0:
                            setScreen(4);
                            break;
                        case 1:
                            setScreen(21);
                            break;
                        case 2:
                            setScreen(9);
                            break;
                        case 3:
                            confirmingReturn = true;
                            break;
                        default:
                            break;
                    }
                }
                // Clears the keys after each pause-menu frame, so one press never triggers two
                // actions.
                Keys.clear();
                break;
            }
            case 15: {
                updateActors();
                if (Effects.animationDone) {
                    switch (dialogType) {
                        case 2:
                            if (Keys.isPressed(16384)) {
                                autoTicks = 0;
                                break;
                            }
                            // advance the dialog automatically after a while
                            if (++autoTicks > 18) {
                                // Adding the 0x4000 bit (16384) fakes an advance press, so a
                                // type-2 page moves on after 18 frames, about 1.3 seconds.
                                autoTicks = 0;
                                Keys.flags |= 0x4000;
                            }
                            break;
                        default:
                            break;
                    }
                    if (Keys.isPressed(16384)) {
                        // When the whole text has been shown, the window closes and the script
                        // continues; otherwise the next page starts where the last drawText call
                        // stopped.
                        if (textEnd == dialogText.length()) {
                            Effects.closeWindow(Effects.activeWindow);
                            setScreen(16);
                        } else {
                            textStart = textEnd;
                            textEnd = dialogText.length();
                            textColor = savedColor;
                        }
                        Keys.clear();
                    }
                }
                return;
            }
            case 16: {
                DialogSet.step();
                return;
            }
            case 17: {
                // Pans are counted in whole steps; when the count reaches zero, the script on
                // screen 16 takes over again.
                if (panSteps == 0) {
                    setScreen(16);
                    break;
                }
                --panSteps;
                panX += panStepX;
                panY += panStepY;
                // The 8.8 fixed-point pan position is turned into pixels before the camera moves.
                Camera.moveTo(panX >> 8, panY >> 8);
                updateFrame();
                return;
            }
            case 18: {
                updateActors();
                if (Effects.animationDone) {
                    if (!Keys.isPressed(1) && !Keys.isHeld(1)) {
                        if (Keys.isPressed(2) || Keys.isHeld(2)) {
                            // Repeats the scroll and wrap rules of moveCursor, but reads pressed
                            // or held states of flags 1 and 2.
                            if (++cursor >= visibleCount && cursor <= itemCount && scrollOffset + visibleCount < itemCount) {
                                ++scrollOffset;
                            }
                            if (cursor == menuItems.length) {
                                cursor = 0;
                                scrollOffset = 0;
                            }
                            Keys.clear();
                        }
                    } else {
                        if (--cursor < itemCount - visibleCount && scrollOffset >= cursor && scrollOffset > 0) {
                            --scrollOffset;
                        }
                        if (cursor == -1) {
                            cursor = menuItems.length - 1;
                            scrollOffset = (byte) (itemCount - visibleCount);
                        }
                        Keys.clear();
                    }
                    // Flag 8 pages the question text, starting again at the beginning once the end
                    // has been shown.
                    if (Keys.isPressed(8)) {
                        if (textEnd == choiceText.length()) {
                            textStart = 0;
                            textEnd = choiceText.length();
                        } else {
                            textStart = textEnd;
                            textEnd = choiceText.length();
                        }
                        Keys.clear();
                    }
                    if (Keys.isPressed(16384)) {
                        // Records the chosen item for this question, where the dialog script on
                        // screen 16 can read it.
                        GameData.choiceResults[choiceIndex] = cursor;
                        setScreen(16);
                        Keys.clear();
                    }
                }
                return;
            }
            case 19: {
                tickActors();
                advanceGroup();
                tileRenderer.update(Camera.camX, Camera.camY, bgFinished);
                bgFinished = false;
                return;
            }
            case 23: {
                // With no retries left, any key frees the level and returns to screen 2; otherwise
                // confirm retries and back quits.
                if (mainHero.vars[8] <= 0) {
                    if (Keys.anyPressed()) {
                        clearResources(true);
                        setScreen(2);
                        break;
                    }
                } else {
                    if (Keys.isPressed(20480)) {
                        mainHero.reset();
                        resetLevel();
                        // Restores the parameter table and the hero's saved vars, position and
                        // checkpoint, then refills HP to the maximum in vars[2].
                        System.arraycopy(savedParams, 0, GameData.actorParams, 0, GameData.actorParams.length);
                        for (int k = 0; k < savedStats.length; ++k) {
                            if (k < 38) {
                                mainHero.vars[k] = (short) savedStats[k];
                            }
                        }
                        mainHero.x = savedX;
                        mainHero.y = savedY;
                        checkpointCount = savedCheckpoint;
                        mainHero.vars[1] = mainHero.vars[2];
                        mainHero.updateCamera();
                        Camera.setFollow(false);
                        for (int l = 0; l < DialogSet.counters.length; ++l) {
                            if (DialogSet.states[l] == 2) {
                                DialogSet.counters[l] = 0;
                            }
                        }
                        // Dialog counters go back to their checkpoint values; the loop above had
                        // already reset the counters of entries in state 2.
                        for (int i = 0; i < DialogSet.savedCounters.length; ++i) {
                            DialogSet.counters[i] = DialogSet.savedCounters[i];
                        }
                        // The retry costs one of the counts held in vars[8].
                        mainHero.vars[8]--;
                        setScreen(4);
                        // A new checkpoint is taken right after the restore, so the next death
                        // returns here with one fewer retry.
                        saveCheckpoint();
                        break;
                    }
                    if (Keys.isPressed(8192)) {
                        clearResources(true);
                        setScreen(2);
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    public final void exit() {
        switch (screenId) {
            case 4: {
                return;
            }
            case 7: {
                // Moves the level start time forward by the time spent paused, so elapsed play
                // time leaves out the pause.
                levelStartTime += System.currentTimeMillis() - pauseStartTime;
                confirmingReturn = false;
                ResourceRegistry.unloadUiResources(new int[]{3});
                break;
            }
            case 15: {
                if (speaker != null) {
                    speaker = null;
                }
                // Dialog data and the portrait sprite are dropped when leaving, so the next dialog
                // reads fresh values in enter.
                dialogText = null;
                dialogSigns = null;
                dialogRect = null;
                if (portrait != null) {
                    portrait.release();
                    portrait = null;
                }
                return;
            }
            case 16: {
                DialogSet.dirty = false;
                Keys.clear();
                return;
            }
            case 17: {
                return;
            }
            case 18: {
                Keys.clear();
                // The choice screen opens two windows, the text window and the list window, and
                // both are closed here.
                Effects.closeWindow(Effects.activeWindow);
                Effects.closeWindow(Effects.focusWindow);
                return;
            }
            default:
                break;
        }
    }

    @Override
    public final void enter() {
        switch (screenId) {
            case 4: {
                SpriteLayers.current = GameData.layers;
                return;
            }
            case 7: {
                pauseStartTime = System.currentTimeMillis();
                // UI resource set 3 supplies the pause menu's background and cursor; exit unloads
                // it again.
                ResourceRegistry.loadUiResources(new int[]{3});
                (pauseBackground = new Sprite(ResourceRegistry.tileSets[3])).setPosition(320, 180);
                (pauseCursor = new Sprite(ResourceRegistry.tileSets[3])).setDirection(1);
                pauseCursor.setPosition(cursorX, cursorY);
                pauseCursor.setLoop(8);
                menuItems = new String[]{"continue", "option", "help", "return"};
                // All four pause items fit, so the list never scrolls.
                setListRange((byte) 4, (byte) menuItems.length);
                break;
            }
            case 15: {
                speaker = DialogSet.findActor(speakerId);
                dialogText = DialogSet.texts[dialogIndex];
                dialogSigns = DialogSet.signs[dialogIndex];
                short action;
                if ((action = portraitAction) != -1) {
                    short animation = GameData.portraitAnimation;
                    int x = 30;
                    // The portrait is placed at x 30 for side 0, or x 600 otherwise; render then
                    // moves it to (50, 195).
                    if (portraitSide == 1) {
                        x = 600;
                    }
                    if (portrait == null) {
                        (portrait = new Sprite(GameData.animations[animation], x, 274, action)).setPosition(50, 195);
                    }
                }
                textStart = 0;
                textEnd = dialogText.length();
                textColor = 16777215;
                switch (dialogType) {
                    case 0:
                    case 2:
                    case 3: {
                        Effects.activeWindow = Effects.addWindow(10, 282, 620, 72, 1, Effects.windowStyle, 3);
                        // Layout {0, x, y, width, height} matches the window just added, and
                        // drawTextBlock reads it.
                        dialogRect = new int[]{0, 10, 282, 620, 72};
                        return;
                    }
                    case 1: {
                        Effects.activeWindow = Effects.addWindow(20, 150, 600, 60, 6, Effects.windowStyle, 3);
                        dialogRect = new int[]{0, 20, 150, 600, 60};
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 16: {
                return;
            }
            case 17: {
                // The pan starts from the screen center, the camera origin plus half of 640×360,
                // in 8.8 fixed point.
                panX = Camera.camX + 320 << 8;
                panY = Camera.camY + 180 << 8;
                if (cameraZoom < 256) {
                    cameraZoom = 1280;
                }
                int angle = Trig.angle(targetX - panX, targetY - panY);
                panStepX = Trig.offsetX(cameraZoom, angle);
                panStepY = Trig.offsetY(cameraZoom, angle);
                // The number of steps is the pixel distance divided by the pixels per step: a
                // 200-pixel pan at zoom 1280 takes 200 / 5 = 40 frames.
                panSteps = Trig.distance(Math.abs(panX - targetX) >> 8, Math.abs(panY - targetY) >> 8) / (cameraZoom >> 8);
                return;
            }
            case 18: {
                cursor = 0;
                choiceText = GameData.choiceTexts[choiceIndex];
                choiceSigns = GameData.choiceSigns[choiceIndex];
                menuItems = GameData.choiceLabels[choiceIndex];
                textStart = 0;
                textEnd = choiceText.length();
                // Lists with three or more items show three lines at a time; shorter lists show
                // two.
                if (menuItems.length >= 3) {
                    setListRange((byte) 3, (byte) menuItems.length);
                } else {
                    setListRange((byte) 2, (byte) menuItems.length);
                }
                Effects.activeWindow = Effects.addWindow(10, 258, 620, 92, 6, Effects.windowStyle, 3);
                dialogRect = new int[]{0, 10, 258, 620, 92};
                Effects.focusWindow = Effects.addWindow(50, 144, 540, 72, 6, Effects.windowStyle, 3);
                choiceRect = new int[]{0, 50, 144, 540, 72};
                Keys.clear();
                return;
            }
            default:
                break;
        }
    }

    @Override
    public final void render(Graphics graphics) {
        switch (screenId) {
            case 4: {
                paintHud(graphics);
                return;
            }
            case 7: {
                if (confirmingReturn) {
                    fillScreen(graphics, 16777215);
                    drawCancelIcon(graphics);
                    drawConfirmIcon(graphics);
                    String text;
                    TextMetrics.layout(text = Localizer.getInstance().get("STR_RETURN_MENU"));
                    drawText(graphics, text, 0, 5, 180, 20, 6, charsPerLine, false, 0, 0);
                    return;
                }
                fillScreen(graphics, 16777215);
                Layer[] prevLayers = SpriteLayers.current;
                // Pause sprites come from the UI layers, so the current layers are swapped in for
                // this frame and put back afterwards.
                SpriteLayers.current = ResourceRegistry.uiLayers;
                drawSprite(graphics, pauseBackground);
                pauseCursor.setPosition(cursorX, cursorY);
                drawSprite(graphics, pauseCursor);
                drawText(graphics, Localizer.getInstance().get("STR_CONTINUE"), 0, 267, 86, 20, 1, 30, false, 0, 1);
                drawText(graphics, Localizer.getInstance().get("STR_OPTION"), 0, 267, 136, 20, 1, 30, false, 0, 1);
                drawText(graphics, Localizer.getInstance().get("STR_HELP"), 0, 267, 176, 20, 1, 30, false, 0, 1);
                drawText(graphics, Localizer.getInstance().get("STR_RETURN"), 0, 267, 216, 20, 1, 30, false, 0, 1);
                SpriteLayers.current = prevLayers;
                break;
            }
            case 15: {
                paintHud(graphics);
                switch (dialogType) {
                    case 0:
                    case 3:
                        if (portraitSide == 0) {
                            if (Effects.animationDone) {
                                drawSpriteAt(graphics, portrait);
                                drawTextBlock(graphics, 2, dialogRect);
                                return;
                            }
                            break;
                        }
                        if (Effects.animationDone) {
                            if (portrait != null) {
                                // A portrait on side 1 is drawn with frame -1 and otherwise takes
                                // the same path as side 0.
                                portrait.setFrame(-1);
                            }
                            drawSpriteAt(graphics, portrait);
                            drawTextBlock(graphics, 2, dialogRect);
                            return;
                        }
                        break;
                    case 1:
                        if (Effects.animationDone) {
                            drawTextBlock(graphics, 2, dialogRect);
                        }
                        break;
                    case 2:
                        return;
                    default:
                        break;
                }
                return;
            }
            case 16: {
                paintHud(graphics);
                return;
            }
            case 17: {
                paintHud(graphics);
                return;
            }
            case 18: {
                paintHud(graphics);
                if (Effects.animationDone) {
                    String string = choiceText;
                    short[] signs = choiceSigns;
                    int[] rect = dialogRect;
                    // Each character gets a four-direction outline in color 65535 and then the
                    // fill in the current color.
                    int outlineColor = 65535;
                    int x = rect[1];
                    int y = rect[2] + 3;
                    int lines = 0;
                    graphics.setColor(textColor);
                    graphics.setFont(Fonts.small);
                    for (int i = textStart; i < textEnd; ++i) {
                        boolean newLine = false;
                        int pos = 0;
                        int sign = 0;
                        // signs are triples: text index, kind, argument
                        while (sign < signs.length / 3) {
                            if (i != signs[pos]) {
                                pos += 3;
                                sign++;
                                continue;
                            }
                            switch (signs[pos + 1]) {
                                case 0:
                                    newLine = true;
                                    break;
                                case 1:
                                    break;
                                case 2: {
                                    short style = signs[pos + 2];
                                    graphics.setColor(colorForStyle(style));
                                    graphics.setFont(fontForStyle(style));
                                    break;
                                }
                                case 3:
                                    graphics.setColor(colorForStyle(0));
                                    graphics.setFont(fontForStyle(0));
                                    break;
                                default:
                                    System.out.println("matchDialogSign():no match the dialog text sign = " + signs[pos + 1]);
                                    break;
                            }
                            break;
                        }
                        char c = string.charAt(i);
                        // A line wraps on a break mark or when the next character would pass the
                        // right edge of the window, rect[1] + rect[3].
                        if (newLine || x + graphics.getFont().charWidth(c) > rect[1] + rect[3]) {
                            lines++;
                            x = rect[1];
                            y += Fonts.lineHeight;
                            if (lines >= 4) {
                                // Once the fourth line break is reached, textEnd is set to this
                                // character's index.
                                textEnd = i;
                                continue;
                            }
                        }
                        savedColor = graphics.getColor();
                        graphics.setColor(outlineColor);
                        graphics.drawChar(c, x + 1, y, 20);
                        graphics.drawChar(c, x - 1, y, 20);
                        graphics.drawChar(c, x, y + 1, 20);
                        graphics.drawChar(c, x, y - 1, 20);
                        graphics.setColor(savedColor);
                        graphics.drawChar(c, x, y, 20);
                        x += graphics.getFont().charWidth(c);
                        if (i == string.length() - 1) {
                            textEnd = string.length();
                        }
                    }
                    // The list of options is drawn in choiceRect below the question text, with
                    // 65535 as the text color.
                    drawListItems(graphics, choiceRect, 65535, 11010048);
                }
                return;
            }
            case 19: {
                paintHud(graphics);
                return;
            }
            case 23: {
                fillScreen(graphics, 16777215);
                drawCancelIcon(graphics);
                drawConfirmIcon(graphics);
                int n = charsPerLine * TextMetrics.fontSize() / 2 / 2;
                drawText(graphics, Localizer.getInstance().get("STR_HERO_DIE"), 0, 320 - n, 160, 20, 2, charsPerLine, false, 0, 0);
                return;
            }
            default:
                break;
        }
    }

    public static void recordScore() {
        prevScore = score;
        // The score is time left plus 10 per HP point plus the earlier score: 500 time, 4 HP and
        // 300 earlier give 840. It becomes the level's best when higher.
        if ((score = timeLeft + mainHero.vars[1] * 10 + prevScore) > bestScores[currentLevel]) {
            bestScores[currentLevel] = score;
        }
    }

    /**
     * Draws up to lineCount lines from startIndex. Each line breaks after the last space within
     * lineChars characters, and the space stays at the end of that line. Characters are drawn one
     * at a time, each advanced by its measured width. Lines with y at 0 or less are skipped but
     * still use up spacing. The result is true only when the text ends above the top edge. If the
     * line budget runs out first, textEnd is set to the first undrawn character.
     */
    public static boolean drawText(Graphics graphics, String string, int startIndex, int x, int y, int anchor,
            int lineCount, int lineChars, boolean wrap, int limit, int limit2) {
        graphics.setClip(0, 0, 640, 360);
        int end = startIndex;
        int length = string.length();
        for (; lineCount > 0; lineCount--) {
            // break the line at the last space within lineChars characters
            if ((end += lineChars) < length) {
                // Breaking "aa bb cc" with lineChars 4 gives "aa ", then "bb ", then "cc": each
                // scan goes back to the space and then moves one past it.
                for (; end > startIndex && string.charAt(end) != ' '; end--) {
                }
                if (end > startIndex) {
                    end++;
                }
            } else {
                end = length;
            }
            // Drawing stops once a line would start below the 360-pixel screen.
            if (y > 360) {
                return false;
            }
            if (y > 0) {
                int offset = 0;
                for (int i = startIndex; i < end; ++i) {
                    char c = string.charAt(i);
                    textRenderer.drawString(graphics, String.valueOf(c), x + offset, y, anchor, 0, -1, (byte) 0);
                    offset += TextMetrics.width(String.valueOf(c));
                }
            }
            if (end == length) {
                if (y < 0) {
                    return true;
                }
                return false;
            }
            if (textRenderer != null) {
                y += TextMetrics.lineHeight();
            } else {
                y += defaultLineHeight;
            }
            startIndex = end;
        }
        textEnd = startIndex;
        if (y < 0) {
            return true;
        }
        return false;
    }

    public static void drawCancelIcon(Graphics graphics) {
        // The icon is loaded on the first call and drawn from the next call on.
        if (cancelIcon == null) {
            cancelIcon = GameUtils.loadImage("cha");
            return;
        }
        graphics.drawImage(cancelIcon, 640 - cancelIcon.getWidth() - 4, 360 - cancelIcon.getHeight() - 4, 20);
    }

    public static void drawConfirmIcon(Graphics graphics) {
        if (confirmIcon == null) {
            confirmIcon = GameUtils.loadImage("gou");
            return;
        }
        graphics.drawImage(confirmIcon, 4, 360 - confirmIcon.getHeight() - 4, 20);
    }

    @Override
    public final void pointerPressed(int x, int y) {
        if (skipIntro) {
            // A tap anywhere during the skip overlay acts as a key press and dismisses it.
            if (GameUtils.pointInRect(new short[]{0, 0, 640, 360}, x, y)) {
                keyPressed(5);
            }
        } else if (screenId == 32) {
            for (int i = 0; i < languageRects.length; ++i) {
                // Centers the language list vertically. With a line height of 20 and 6 names, top
                // = 180 - 30 * 6 / 2 - 10 = 80, and item i spans 80 + 30i to 100 + 30i.
                int top = 180 - (TextMetrics.lineHeight() + 10) * Languages.names.length / 2 - TextMetrics.lineHeight() / 2;
                languageRects[i][1] = (short) (top + (TextMetrics.lineHeight() + 10) * i);
                languageRects[i][3] = (short) (top + (TextMetrics.lineHeight() + 10) * i + TextMetrics.lineHeight());
                if (GameUtils.pointInRect(languageRects[i], x, y)) {
                    // A tap on a list entry sends the confirm mask and sets that screen's
                    // selection, so the scene handles it just like a key press.
                    setKeyFlags(20480);
                    languageIndex = i;
                    break;
                }
            }
        } else if (screenId == 2) {
            for (int i = 0; i < menuRects.length; ++i) {
                if (GameUtils.pointInRect(menuRects[i], x, y)) {
                    setKeyFlags(20480);
                    MenuScene.selected = i;
                    break;
                }
            }
        } else if (screenId == 21) {
            for (int i = 0; i < optionRects.length; ++i) {
                if (GameUtils.pointInRect(optionRects[i], x, y)) {
                    setKeyFlags(20480);
                    OptionScreen.selectedOption = i;
                    break;
                }
            }
            if (GameUtils.pointInRect(softKeyRects[6], x, y)) {
                setKeyFlags(8192);
            }
        } else if (screenId == 7) {
            for (int i = 0; i < pauseRects.length; ++i) {
                if (GameUtils.pointInRect(pauseRects[i], x, y)) {
                    setKeyFlags(20480);
                    cursor = i;
                    break;
                }
            }
            if (GameUtils.pointInRect(softKeyRects[5], x, y)) {
                setKeyFlags(4096);
            } else if (GameUtils.pointInRect(softKeyRects[6], x, y)) {
                setKeyFlags(8192);
            }
        } else if (screenId == 31) {
            if (GameUtils.pointInRect(soundRects[0], x, y)) {
                setKeyFlags(1);
            } else if (GameUtils.pointInRect(soundRects[1], x, y)) {
                setKeyFlags(2);
            }
            if (GameUtils.pointInRect(softKeyRects[5], x, y)) {
                setKeyFlags(4096);
            } else if (GameUtils.pointInRect(softKeyRects[6], x, y)) {
                setKeyFlags(8192);
            }
        } else if (screenId == 9) {
            if (GameUtils.pointInRect(helpRects[0], x, y)) {
                setKeyFlags(4);
            } else if (GameUtils.pointInRect(helpRects[1], x, y)) {
                setKeyFlags(8);
            }
            if (GameUtils.pointInRect(softKeyRects[5], x, y)) {
                setKeyFlags(4096);
            } else if (GameUtils.pointInRect(softKeyRects[6], x, y)) {
                setKeyFlags(8192);
            }
        } else if (GameUtils.pointInRect(softKeyRects[5], x, y)) {
            setKeyFlags(4096);
        } else if (GameUtils.pointInRect(softKeyRects[6], x, y)) {
            setKeyFlags(8192);
        }
        if (touchControls != null) {
            // Each press starts a new gesture: the previous touch point becomes the origin and all
            // gesture counters reset.
            TouchControls.held = true;
            TouchControls.dragged = false;
            TouchControls.origin.x = TouchControls.touchPoint.x;
            TouchControls.origin.y = TouchControls.touchPoint.y;
            TouchControls.touchPoint.x = x;
            TouchControls.touchPoint.y = y;
            TouchControls.tmpPoint.x = x;
            TouchControls.tmpPoint.y = y;
            TouchControls.heldTicks = 0;
            TouchControls.dragTicks = 0;
            TouchControls.ticks = 0;
        }
    }

    @Override
    public final void pointerDragged(int x, int y) {
        if (touchControls != null) {
            TouchControls.held = false;
            TouchControls.dragged = true;
            TouchControls.touchPoint.x = x;
            TouchControls.touchPoint.y = y;
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
        // Releasing the pointer clears every key bit, including bits set by hardware keys that are
        // still held.
        Keys.flags = 0;
        if (touchControls != null) {
            TouchControls.held = false;
            TouchControls.dragged = false;
            TouchControls.touchPoint.x = x;
            TouchControls.touchPoint.y = y;
        }
    }
}
