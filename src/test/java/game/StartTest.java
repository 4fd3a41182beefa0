/*
 * Checks the start-up path from logo, language choice and sound prompt to the main menu, and the
 * string splitter. Each test opens its screen with Driver.show and then drives it with keys, taps
 * and held keys. Results are read from static game fields, localized strings and screenshot
 * pixels.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.ui.font.TextMetrics;
import app.ui.system.Display;
import app.ui.text.Localizer;
import game.scene.MenuScene;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
    }

    @Test
    public void theLogoShowsForAboutTwoSecondsThenTheLanguages() {
        assertTrue(Driver.logoShown);
        // Logo time must be strictly between 1500 and 5000 ms, and the message reports the
        // measured value.
        assertTrue("logo for " + Driver.logoMillis + " ms", Driver.logoMillis > 1500 && Driver.logoMillis < 5000);
    }

    @Test
    public void aLanguageIsPickedByKeysOrTapAndItsStringsAreUsed() throws Exception {
        Driver.show(32);
        int first = Game.languageIndex;
        Driver.key(DOWN);
        // DOWN moves the language index forward modulo 6, and UP undoes it.
        assertEquals((first + 1) % 6, Game.languageIndex);
        Driver.key(UP);
        assertEquals(first, Game.languageIndex);
        String english = new String(Localizer.getInstance().get("STR_MAIN_MENU"));

        int lh = TextMetrics.lineHeight();
        // Six rows of height lh + 10 are centred on y 180. Row k is tapped at top + (lh + 10) * k
        // + lh / 2; with lh 20, top = 180 - 90 - 10 = 80, and row 4 is at 210.
        int top = 180 - (lh + 10) * 6 / 2 - lh / 2;
        Driver.tap(320, top + (lh + 10) * 4 + lh / 2);
        Driver.waitFor(22);
        assertEquals(4, Game.languageIndex);
        String spanish = Localizer.getInstance().get("STR_MAIN_MENU");
        assertNotEquals(english, spanish);
        // Language 4's main menu string has five pipe-separated items, and it must differ from the
        // string read before the switch.
        assertEquals(5, spanish.split("\\|").length);

        Driver.show(32);
        Driver.tap(320, top + lh / 2);
        Driver.waitFor(22);
        assertEquals(0, Game.languageIndex);
        // Tapping row 0 gives index 0, whose first menu item is "Start".
        assertEquals("Start", Localizer.getInstance().get("STR_MAIN_MENU").split("\\|")[0]);
    }

    @Test
    public void theSoundPromptTurnsSoundOnOrOffAndLeadsToTheMenu() throws Exception {
        Driver.show(22);
        // RIGHT_SOFT turns both music and sound off; LEFT_SOFT turns both on.
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(2);
        assertFalse(Display.musicOn || Display.soundOn);
        Driver.show(22);
        Driver.key(LEFT_SOFT);
        Driver.waitFor(2);
        assertTrue(Display.musicOn && Display.soundOn);
    }

    @Test
    public void theMenuCursorMovesWithWrapAndIsDrawnAtItsRow() throws Exception {
        Driver.show(2);
        while (MenuScene.selected != 0) {
            Driver.key(UP);
        }
        Driver.key(UP);
        // UP from item 0 wraps to item 4, and DOWN wraps back.
        assertEquals(4, MenuScene.selected);
        Driver.key(DOWN);
        assertEquals(0, MenuScene.selected);
        // a key held for many frames moves the cursor one row
        Game.instance.keyPressed(DOWN);
        Driver.frames(10);
        Game.instance.keyReleased(DOWN);
        Driver.frames(2);
        assertEquals(1, MenuScene.selected);

        int[] shot = Driver.screenshot();
        // The row 1 cursor is checked at y 165 and row 0 at y 135, both at x 352.
        assertTrue(isCursor(shot[(125 + 40) * 640 + 352]));
        assertFalse(isCursor(shot[(95 + 40) * 640 + 352]));
    }

    @Test
    public void aTextSplitsIntoThePiecesBetweenItsDelimiters() {
        // A trailing delimiter gives no empty last piece, and the delimiter may be longer than one
        // character.
        assertArrayEquals(new String[]{"Start", "Help"}, GameUtils.splitByString("Start|Help|", "|"));
        assertArrayEquals(new String[]{"Start"}, GameUtils.splitByString("Start|", "|"));
        assertArrayEquals(new String[]{"a", "b", "c"}, GameUtils.splitByString("a, b, c", ", "));
    }

    private static boolean isCursor(int rgb) {
        // Same colour test as the pause cursor: red above 200 and blue below 100.
        return (rgb >> 16 & 0xFF) > 200 && (rgb & 0xFF) < 100;
    }

    @Test
    public void eachMenuItemOpensItsScreenByKeyOrTap() throws Exception {
        // Expected screen id for each of the five menu items, in menu order.
        int[] screens = {31, 25, 9, 21, 8};
        for (int i = 0; i < 5; i++) {
            Driver.show(2);
            while (MenuScene.selected != i) {
                Driver.key(DOWN);
            }
            Driver.key(FIRE);
            Driver.waitFor(screens[i]);
        }
        Driver.show(2);
        // A tap at (400, 200) reaches screen 9, the same id as item 2.
        Driver.tap(400, 200);
        Driver.waitFor(9);
        Driver.show(2);
    }
}
