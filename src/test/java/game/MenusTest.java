/*
 * Drives the running game through its pause, options, help and focus-loss paths with simulated
 * keys and taps, and checks the outcome in static game fields and in screenshot pixels. cursorAt
 * reads the pause cursor from a 640-wide screenshot, and pauseRow uses it to steer to a row before
 * pressing FIRE. Each test relies on Driver.start having run once for the class, and it leaves the
 * game on a screen the next test can leave with Driver.show.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.system.Display;
import app.ui.widget.WrappedText;
import game.scene.MenuScene;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Cursor y positions of the four pause rows; UP from row 0 has to land on index 3.
     */
    private static final int[] PAUSE_ROWS = {114, 160, 207, 242};

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
    }

    private static boolean cursorAt(int row) throws InterruptedException {
        // The screenshot is read row-major with 640 pixels a row, 14 px above the row at x 247;
        // row 0 gives (114 - 14) * 640 + 247 = 64247.
        int rgb = Driver.screenshot()[(PAUSE_ROWS[row] - 14) * 640 + 247];
        // A cursor pixel has red above 200 and blue below 100; green is not checked.
        return (rgb >> 16 & 0xFF) > 200 && (rgb & 0xFF) < 100;
    }

    private static void pauseRow(int row) throws InterruptedException {
        // The check runs before each DOWN, so four checks cover all four rows. FIRE is pressed
        // even if none of them matched.
        for (int i = 0; i < 4 && !cursorAt(row); i++) {
            Driver.key(DOWN);
        }
        Driver.key(FIRE);
    }

    @Test
    public void pauseShowsItsRowsWithACursorAndReturnsToTheMenuOnlyWhenConfirmed() throws Exception {
        PlayTest.play(0);
        Driver.key(LEFT_SOFT);
        Driver.waitFor(7);
        assertTrue(cursorAt(0));
        // UP from the first row wraps to the last, and DOWN wraps back.
        Driver.key(UP);
        assertTrue(cursorAt(3));
        Driver.key(DOWN);
        assertTrue(cursorAt(0));
        assertFalse(cursorAt(1));
        Driver.key(FIRE);
        Driver.waitFor(4);

        // After the tap, rows 1, 2 and 3 are chosen in turn, and RIGHT_SOFT after each one returns
        // to the screen passed to waitFor(7).
        Driver.tap(20, 340);
        Driver.waitFor(7);
        pauseRow(1);
        Driver.waitFor(21);
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(7);
        pauseRow(2);
        Driver.waitFor(9);
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(7);
        pauseRow(3);
        // Two frames after RIGHT_SOFT on row 3, Game.screenId is still 7; only LEFT_SOFT on that
        // row goes on to 2.
        Driver.key(RIGHT_SOFT);
        Driver.frames(2);
        assertEquals(7, Game.screenId);
        pauseRow(3);
        Driver.key(LEFT_SOFT);
        Driver.waitFor(2);
    }

    @Test
    public void optionsToggleMusicAndSoundAndGoBackToTheMenu() throws Exception {
        Driver.show(2);
        // Steps DOWN until item 3 is selected, from wherever an earlier test left the cursor.
        while (MenuScene.selected != 3) {
            Driver.key(DOWN);
        }
        Driver.key(FIRE);
        Driver.waitFor(21);
        // The starting flags depend on earlier tests, so each FIRE is checked as a flip of the
        // value saved here.
        boolean music = Display.musicOn;
        boolean sound = Display.soundOn;
        while (game.scene.OptionScreen.selectedOption != 0) {
            Driver.key(UP);
        }
        Driver.key(FIRE);
        assertEquals(!music, Display.musicOn);
        Driver.key(DOWN);
        Driver.key(FIRE);
        assertEquals(!sound, Display.soundOn);
        // Pixel at x 520, y 245; the mask drops alpha before the RGB is compared.
        int rgb = Driver.screenshot()[245 * 640 + 520];
        assertEquals(0xFFF5AA, rgb & 0xFFFFFF);
        // The tap flips music again, so it ends at its value from before the test.
        Driver.tap(480, 180);
        assertEquals(music, Display.musicOn);
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(2);
    }

    @Test
    public void helpPagesBothWaysWithWrap() throws Exception {
        Driver.show(9);
        // currentScene is read by reflection, and then the menu field of whatever scene class it
        // holds.
        Field scene = Game.class.getDeclaredField("currentScene");
        scene.setAccessible(true);
        Field menu = scene.get(null).getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        WrappedText text = (WrappedText) menu.get(scene.get(null));
        // More than one page is needed, or the wrap checks below would prove nothing.
        assertTrue(text.pageCount > 1);
        assertEquals(0, text.page);
        Driver.key(RIGHT);
        assertEquals(1, text.page);
        Driver.key(LEFT);
        // The second LEFT goes from page 0 to page pageCount - 1.
        Driver.key(LEFT);
        assertEquals(text.pageCount - 1, text.page);
        // The tap moves forward from the last page and wraps to page 0.
        Driver.tap(360, 345);
        assertEquals(0, text.page);
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(2);
    }

    @Test
    public void losingFocusShowsTheResumePromptOrPausesPlay() throws Exception {
        Driver.show(2);
        Game.instance.hideNotify();
        assertTrue(Game.skipIntro);
        int[] shot = Driver.screenshot();
        // The prompt is checked by a white pixel at x 320, y 100.
        assertEquals(0xFFFFFF, shot[100 * 640 + 320] & 0xFFFFFF);
        Driver.key('0');
        assertFalse(Game.skipIntro);
        assertEquals(2, Game.screenId);

        PlayTest.play(0);
        // During play, the same call leaves skipIntro false.
        Game.instance.hideNotify();
        Driver.waitFor(7);
        assertFalse(Game.skipIntro);
        // showNotify is called before the return to the menu, so later tests start at screen 2.
        Game.instance.showNotify();
        Driver.show(2);
    }
}
