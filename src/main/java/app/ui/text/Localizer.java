package app.ui.text;

import game.Game;
import game.GameUtils;

import java.util.Hashtable;

/**
 * The strings of the language at Game.languageIndex, read from /bin/lang&lt;index&gt;.txt: one
 * KEY=value a line, '#' lines are comments. A key the file lacks gives the key itself.
 */
public final class Localizer {
    private static Localizer instance;
    private final Hashtable strings = new Hashtable();
    private final int language;

    private Localizer(int language) {
        this.language = language;
        String text = GameUtils.readText("/bin/lang" + language + ".txt");
        String[] lines = text == null ? new String[0] : GameUtils.splitByString(text.trim(), "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                strings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /**
     * A change of Game.languageIndex loads that language's file.
     */
    public static Localizer getInstance() {
        if (instance == null || instance.language != Game.languageIndex) {
            instance = new Localizer(Game.languageIndex);
        }
        return instance;
    }

    public String get(String key) {
        String value = (String) strings.get(key);
        return value == null ? key : value;
    }
}
