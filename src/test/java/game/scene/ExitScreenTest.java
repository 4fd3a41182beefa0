/*
 * Checks the exit screen: the right soft key returns while the game keeps running, and the left
 * soft key stops it. Driver's start, show, key and waitFor are looked up by name and made
 * accessible with setAccessible(true), then called as static methods with null as the target. The
 * key codes -7 and -6 are RIGHT_SOFT and LEFT_SOFT in the other tests.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Game;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Runs last: quitting ends the game for the tests after it.
 */
public class ExitScreenTest {
    @Test
    public void theLeftSoftKeyQuitsAndTheRightGoesBack() throws Exception {
        Class driver = Class.forName("game.Driver");
        Method start = driver.getDeclaredMethod("start");
        Method show = driver.getDeclaredMethod("show", int.class);
        Method key = driver.getDeclaredMethod("key", int.class);
        Method waitFor = driver.getDeclaredMethod("waitFor", int.class);
        start.setAccessible(true);
        show.setAccessible(true);
        key.setAccessible(true);
        waitFor.setAccessible(true);
        start.invoke(null);
        show.invoke(null, 8);
        key.invoke(null, -7);
        waitFor.invoke(null, 2);
        assertTrue(Game.running);
        show.invoke(null, 8);
        key.invoke(null, -6);
        assertFalse(Game.running);
        // After quitting, screenId still reads 8.
        assertEquals(8, Game.screenId);
    }
}
