/*
 * Plays the guard's scripted dialog in level 1 and checks how the choice sets later dialog, state
 * counters and a group move, and how a fall resets the script. talk walks the hero into the
 * trigger and steps through the opening lines with FIRE, then stops at the open choice menu.
 * untilOpen gates each key press on Effects.animationDone, so no key lands while a window is still
 * animating.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.dialog.DialogSet;
import game.actor.Mover;
import game.actor.Enemy;
import game.data.GameData;
import game.fx.Camera;
import game.fx.Effects;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
    }

    static void untilOpen() throws InterruptedException {
        // Polls for up to 40 frames, then asserts so that a window that never opens fails the test
        // instead of hanging.
        for (int i = 0; i < 40 && !Effects.animationDone; i++) {
            Driver.frames(1);
        }
        assertTrue(Effects.animationDone);
    }

    static void talk() throws Exception {
        PlayTest.place(Game.mainHero, 200, 240);
        Driver.waitFor(15);
        assertEquals(0, Game.dialogIndex);
        untilOpen();
        int[] shot = Driver.screenshot();
        // Dialog colour at x 50, y 195, and a white window pixel at x 600, y 300; the alpha byte
        // is masked off.
        assertEquals(0xA06EC8, shot[195 * 640 + 50] & 0xFFFFFF);
        assertEquals(0xFFFFFF, shot[300 * 640 + 600] & 0xFFFFFF);
        Driver.key(FIRE);
        Driver.waitFor(17);
        Driver.waitFor(15);
        // Between the first two lines the camera pans to camX 320.
        assertEquals(320, Camera.camX);
        assertEquals(1, Game.dialogIndex);
        untilOpen();
        Driver.key(FIRE);
        Driver.waitFor(18);
        untilOpen();
        // The open menu has one item for each label of choice set 0.
        assertEquals(GameData.choiceLabels[0].length, Game.menuItems.length);
    }

    @Test
    public void theOldGuardTalksPansAsksAndTheAnswerDecidesWhatFollows() throws Exception {
        PlayTest.play(1);
        talk();
        // DOWN selects item 1, which gives choiceResults[0] = 1 and dialog 4; the later DOWN then
        // UP gives 0 and dialog 3.
        Driver.key(DOWN);
        Driver.key(FIRE);
        Driver.waitFor(15);
        assertEquals(1, GameData.choiceResults[0]);
        assertEquals(4, Game.dialogIndex);
        untilOpen();
        Driver.key(FIRE);
        Driver.waitFor(4);
        assertEquals(2, DialogSet.states[9]);

        // a fall and retry go back to the checkpoint, where the script had not run yet
        Game.mainHero.vars[1] = 0;
        // Game.setScreen(23) is called from inside Driver.onGame after vars[1] is set to 0. FIRE
        // then ends on screen 4, with counter 9 back at 0.
        Driver.onGame(new Runnable() {
            public void run() {
                Game.setScreen(23);
            }
        });
        Driver.key(FIRE);
        Driver.waitFor(4);
        assertEquals(0, DialogSet.counters[9]);
        talk();
        Driver.key(DOWN);
        Driver.key(UP);
        Driver.key(FIRE);
        Driver.waitFor(15);
        assertEquals(0, GameData.choiceResults[0]);
        assertEquals(3, Game.dialogIndex);
        untilOpen();
        Driver.key(FIRE);

        Driver.waitFor(19);
        // Record 5 must be live as an Enemy once the group has run.
        Mover member = Game.actors[Game.actorSlots[5]];
        assertTrue(member instanceof Enemy);
        Driver.waitFor(4);
        // 3 px to the left for each of the 30 steps, and once as the group starts
        assertEquals(820 - 31 * 3, member.x >> 8);
        // Once the group finishes, activeGroup goes back to -1.
        assertEquals(-1, Game.activeGroup);
    }

    @Test
    public void aDialogOnTheRightWithoutAPortraitShowsItsWindow() throws Exception {
        PlayTest.play(1);
        // Sets the dialog fields directly: speaker 3, portrait side 1 and no portrait action, then
        // opens screen 15 without a trigger.
        Driver.onGame(new Runnable() {
            public void run() {
                Game.dialogType = 0;
                Game.speakerId = 3;
                Game.portraitSide = 1;
                Game.portraitAction = -1;
                Game.dialogIndex = 0;
                Game.setScreen(15);
            }
        });
        untilOpen();
        assertEquals(0xFFFFFF, Driver.screenshot()[300 * 640 + 600] & 0xFFFFFF);
        Driver.show(4);
    }

    /**
     * A fall in the middle of the guard's script leaves no script running: the guard talks again
     * after the retry, and the door leads on.
     */
    @Test
    public void aScriptCutShortByAFallRunsAgainAfterTheRetry() throws Exception {
        PlayTest.play(1);
        PlayTest.place(Game.mainHero, 200, 240);
        Driver.waitFor(15);
        // The hero is left with vars[1] at 1 and an enemy on top of it while the first dialog
        // window opens. After the window is closed, the fall and the retry run.
        Game.mainHero.vars[1] = 1;
        PlayTest.place(PlayTest.find(Enemy.class, -1), 200, 240);
        untilOpen();
        Driver.key(FIRE);
        Driver.waitFor(23);
        Driver.key(FIRE);
        Driver.waitFor(4);
        talk();
        Driver.key(DOWN);
        Driver.key(FIRE);
        Driver.waitFor(15);
        untilOpen();
        Driver.key(FIRE);
        Driver.waitFor(4);
        // The door at (80, 60) leads from level 1 to level 0 once the script has finished.
        PlayTest.place(Game.mainHero, 80, 60);
        Driver.waitFor(3);
        Driver.waitFor(4);
        assertEquals(0, Game.currentLevel);
    }
}
