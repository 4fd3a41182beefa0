package game.data;

import app.ui.dialog.DialogSet;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.SpriteLayers;
import app.ui.text.Localizer;
import game.Game;
import game.GameUtils;

/**
 * The game's tables. loadLayouts reads /bin/layout.txt, the tables every level shares; load reads
 * one level's records from /bin/level&lt;n&gt;.txt. Both are files of words, '#' starting a
 * comment; their sections are described where they are read.
 *
 * An actor record is 16 params: 0 type index (into actorTypes), 1 hp, 2 state (bit value 2: gone,
 * 4: always live, 8: used), 3 variant (animation), 4 and 5 arguments of the type, 6 speed, 7
 * frame, 8 and 9 x and y in pixels, 10 to 13 the rect it lives in (left, top, right, bottom),
 * 14 draw order, 15 a group leader's camera mode.
 */
public final class GameData {
    public static final int RECORD = 16;
    private static GameData instance;

    public static int animationCount;
    public static SpriteLayers[] animations;
    public static Layer[] layers;
    public static short[] actorTypes;
    public static short[][] objectTypesPerLevel;
    public static short[][] textStyles;
    public static short portraitAnimation;
    public static byte[][] sounds;

    public static int stageFlags;
    public static int actorCount;
    public static short[] actorParams;
    public static int[] actorOffsets;
    public static int groupCount;
    public static int[] groupSteps;
    public static int[] groupSizes;
    public static short[][] groupMembers;
    public static short[][] groupParams;
    public static String[] choiceTexts;
    public static short[][] choiceSigns;
    public static String[][] choiceLabels;
    public static int[] choiceResults;

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Sections: {@code animations <count>} (object types below count have an animation set);
     * {@code types <n> <object type>*} (actorTypes); {@code styles <n> (<colour> <font>)*}
     * (colour index into Fonts.colors, font 0 small, 1 medium, 2 large);
     * {@code portrait <object type>}; then for each of the 16 levels
     * {@code level <n> <count> <object type>*}, the types whose animations it loads.
     */
    public static void loadLayouts() {
        String[] t = GameUtils.readTokens("/bin/layout.txt");
        int p = 0;
        objectTypesPerLevel = new short[16][];
        while (p < t.length) {
            String section = t[p++];
            if ("animations".equals(section)) {
                animationCount = Integer.parseInt(t[p++]);
            } else if ("types".equals(section)) {
                actorTypes = new short[Integer.parseInt(t[p++])];
                p = readShorts(t, p, actorTypes);
            } else if ("styles".equals(section)) {
                textStyles = new short[Integer.parseInt(t[p++])][2];
                for (int i = 0; i < textStyles.length; i++) {
                    p = readShorts(t, p, textStyles[i]);
                }
            } else if ("portrait".equals(section)) {
                portraitAnimation = Short.parseShort(t[p++]);
            } else if ("level".equals(section)) {
                short[] types = new short[Integer.parseInt(t[p + 1])];
                objectTypesPerLevel[Integer.parseInt(t[p])] = types;
                p = readShorts(t, p + 2, types);
            }
        }
    }

    /**
     * Makes room for the animation set and image of every object type.
     */
    public static void loadGraphics() {
        animations = new SpriteLayers[animationCount];
        layers = new Layer[animationCount];
    }

    /**
     * Reads music 0 and sound 1, /bin/sound&lt;id&gt;.wav; a missing file stays null.
     */
    public static void loadSounds() {
        sounds = new byte[2][];
        for (int id = 0; id < sounds.length; id++) {
            sounds[id] = GameUtils.readBytes("/bin/sound" + id + ".wav");
        }
    }

    /**
     * Sections: {@code stage <flags>}; {@code actors <count>} and count records of 16 params;
     * {@code groups <count>} and for each {@code <steps> <size> <member record>* <dx> <dy>} (the
     * pixels its members move a step); {@code choices <count>} and for each
     * {@code <text key> <sign count> (<index> <kind> <argument>)* <label count> <label key>*};
     * {@code texts} and {@code scripts}, which DialogSet.read takes. Texts and labels are keys
     * of the strings files, read in the chosen language.
     */
    public void load(int level) {
        String path = "/bin/level" + level + ".txt";
        String[] t = GameUtils.readTokens(path);
        int p = 0;
        groupCount = 0;
        groupSteps = new int[0];
        groupSizes = new int[0];
        groupMembers = new short[0][];
        groupParams = new short[0][];
        choiceTexts = new String[0];
        choiceSigns = new short[0][];
        choiceLabels = new String[0][];
        choiceResults = new int[0];
        while (p < t.length) {
            String section = t[p++];
            if ("stage".equals(section)) {
                stageFlags = Integer.parseInt(t[p++]);
            } else if ("actors".equals(section)) {
                actorCount = Integer.parseInt(t[p++]);
                actorParams = new short[actorCount * RECORD];
                actorOffsets = new int[actorCount];
                for (int i = 0; i < actorCount; i++) {
                    actorOffsets[i] = i * RECORD;
                    for (int k = 0; k < RECORD; k++) {
                        actorParams[i * RECORD + k] = Short.parseShort(t[p++]);
                    }
                }
                Game.actorSlots = new short[actorCount];
                Game.actorBounds = new long[actorCount];
            } else if ("groups".equals(section)) {
                groupCount = Integer.parseInt(t[p++]);
                groupSteps = new int[groupCount];
                groupSizes = new int[groupCount];
                groupMembers = new short[groupCount][];
                groupParams = new short[groupCount][2];
                for (int g = 0; g < groupCount; g++) {
                    groupSteps[g] = Integer.parseInt(t[p++]);
                    groupSizes[g] = Integer.parseInt(t[p++]);
                    groupMembers[g] = new short[groupSizes[g]];
                    p = readShorts(t, p, groupMembers[g]);
                    p = readShorts(t, p, groupParams[g]);
                }
            } else if ("choices".equals(section)) {
                int count = Integer.parseInt(t[p++]);
                choiceTexts = new String[count];
                choiceSigns = new short[count][];
                choiceLabels = new String[count][];
                choiceResults = new int[count];
                for (int c = 0; c < count; c++) {
                    choiceTexts[c] = Localizer.getInstance().get(t[p++]);
                    choiceSigns[c] = new short[Integer.parseInt(t[p++]) * 3];
                    p = readShorts(t, p, choiceSigns[c]);
                    choiceLabels[c] = new String[Integer.parseInt(t[p++])];
                    for (int k = 0; k < choiceLabels[c].length; k++) {
                        choiceLabels[c][k] = Localizer.getInstance().get(t[p++]);
                    }
                }
            } else if ("texts".equals(section) || "scripts".equals(section)) {
                p = DialogSet.read(section, t, p, level);
            }
        }
    }

    /**
     * Fills values from the words at p on and returns the position after them.
     */
    public static int readShorts(String[] t, int p, short[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = Short.parseShort(t[p++]);
        }
        return p;
    }
}
