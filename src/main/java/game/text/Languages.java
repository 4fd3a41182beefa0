package game.text;

/**
 * The languages offered on the language screen, in the order of their strings files.
 */
public final class Languages {
    public static final String[] names = {"English", "Français", "Deutsch", "Italiano", "Español", "Português"};
}
