package app.ui.dialog;

import app.ui.text.Localizer;
import game.Game;
import game.actor.Mover;
import game.data.GameData;

/**
 * A level's scripts. Each script has a global id, level * 8 + its place in the level, under which
 * its state (0 new, 1 running, 2 ended) and its counter, the position of its next command, are
 * kept; a level's start rewinds the ended ones. step runs the current script until a command opens a screen, which comes back to the
 * script step screen (16) when it is done.
 *
 * Commands, as words: {@code 0} end; {@code 1 type speaker side action text} a dialog (type 0 or
 * 3 a window with a portrait, 1 a box mid-screen, 2 pages itself; side 0 left, 1 right; action -1
 * for no portrait); {@code 2 choice} a choice; {@code 3 choice answer n} skips n words unless the
 * choice was answered so; {@code 4 x y} pans the view's centre to pixel x, y; {@code 5 group
 * leader} plays a group led by that record; {@code 6 frames} goes back to play for that long,
 * freezable actors keeping still; {@code 7 variable value} sets a variable; {@code 8 n} skips n
 * words.
 */
public final class DialogSet {
    public static int[] counters;
    public static int[] savedCounters;
    public static byte[] states;
    public static int[] variables;
    public static String[] texts;
    public static short[][] signs;
    /**
     * The scripts of the level, and their commands.
     */
    public static DialogSet[] scripts;
    public static short[] commands;
    public static DialogSet current;
    public static boolean dirty;
    public static int timer;
    public static int timer2;

    public final int id;
    private final int start;
    /**
     * Set while the script waits for play to go on for a while.
     */
    public boolean done;

    private DialogSet(int id, int start) {
        this.id = id;
        this.start = start;
    }

    public static void init() {
        counters = new int[128];
        savedCounters = new int[128];
        states = new byte[128];
        variables = new int[32];
    }

    /**
     * Reads a level file's {@code texts <count> (<key> <sign count> (<index> <kind> <argument>)*)*}
     * or {@code scripts <count> (<length> <command word>*)*} section from the words at p, and
     * returns the position after it.
     */
    public static int read(String section, String[] t, int p, int level) {
        int count = Integer.parseInt(t[p++]);
        if ("texts".equals(section)) {
            texts = new String[count];
            signs = new short[count][];
            for (int i = 0; i < count; i++) {
                texts[i] = Localizer.getInstance().get(t[p++]);
                signs[i] = new short[Integer.parseInt(t[p++]) * 3];
                p = GameData.readShorts(t, p, signs[i]);
            }
            return p;
        }
        scripts = new DialogSet[count];
        short[][] lists = new short[count][];
        int size = 0;
        for (int i = 0; i < count; i++) {
            lists[i] = new short[Integer.parseInt(t[p++])];
            p = GameData.readShorts(t, p, lists[i]);
            scripts[i] = new DialogSet(level * 8 + i, size);
            size += lists[i].length;
        }
        commands = new short[size];
        for (int i = 0; i < count; i++) {
            System.arraycopy(lists[i], 0, commands, scripts[i].start, lists[i].length);
        }
        return p;
    }

    /**
     * Starts the level's script at index unless a script is running, and tells whether it did.
     */
    public static boolean begin(int index) {
        if (scripts == null || index >= scripts.length || current != null) {
            return false;
        }
        current = scripts[index];
        Game.setScreen(16);
        return true;
    }

    /**
     * The live actor of a record, or null.
     */
    public static Mover findActor(int record) {
        short slot = Game.actorSlots[record];
        return slot >= 0 ? Game.actors[slot] : null;
    }

    public static boolean isReady() {
        return --timer > 0;
    }

    public static boolean isComplete() {
        return --timer2 > 0;
    }

    /**
     * Without a current script, as after a door, the level's first script runs.
     */
    public static void step() {
        if (current == null && (scripts == null || scripts.length == 0)) {
            Game.setScreen(4);
            return;
        }
        if (current == null) {
            current = scripts[0];
        }
        DialogSet s = current;
        s.done = false;
        states[s.id] = 1;
        short[] c = commands;
        while (true) {
            int at = s.start + counters[s.id];
            switch (c[at]) {
                case 1:
                    Game.dialogType = c[at + 1];
                    Game.speakerId = c[at + 2];
                    Game.portraitSide = c[at + 3];
                    Game.portraitAction = c[at + 4];
                    Game.dialogIndex = c[at + 5];
                    counters[s.id] += 6;
                    Game.setScreen(15);
                    return;
                case 2:
                    Game.choiceIndex = (byte) c[at + 1];
                    counters[s.id] += 2;
                    Game.setScreen(18);
                    return;
                case 3:
                    counters[s.id] += 4;
                    if (GameData.choiceResults[c[at + 1]] != c[at + 2]) {
                        counters[s.id] += c[at + 3];
                    }
                    break;
                case 4:
                    Game.targetX = c[at + 1] << 8;
                    Game.targetY = c[at + 2] << 8;
                    counters[s.id] += 3;
                    Game.setScreen(17);
                    return;
                case 5:
                    Game.activeGroup = c[at + 1];
                    Game.groupStep = -1;
                    Game.activeSlot = c[at + 2];
                    Game.groupLeader = Game.getActor(c[at + 2]);
                    counters[s.id] += 3;
                    Game.setScreen(19);
                    return;
                case 6:
                    timer = c[at + 1];
                    counters[s.id] += 2;
                    s.done = true;
                    Game.setScreen(4);
                    return;
                case 7:
                    variables[c[at + 1]] = c[at + 2];
                    dirty = true;
                    counters[s.id] += 3;
                    break;
                case 8:
                    counters[s.id] += 2 + c[at + 1];
                    break;
                default:
                    states[s.id] = 2;
                    current = null;
                    Game.setScreen(4);
                    return;
            }
        }
    }
}
