/*
 * Plays levels and checks movement, camera, combat, pickups, actor spawning, retries, level clear
 * and doors. It does this by moving actors directly and reading game fields. play and place send
 * their writes to Driver.onGame instead of setting the fields from the test thread. find walks the
 * game's linked actor list. ScriptTest and MenusTest reuse play, place and find. Positions are
 * 24.8 fixed point: pixels shifted left by 8.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.actor.Enemy;
import game.actor.Item;
import game.actor.Mover;
import game.data.GameData;
import game.fx.Camera;
import game.input.Keys;
import game.scene.MenuScene;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Driver.start();
    }

    /**
     * Clears stats, sets startupState to 0 and loads the level, then waits for screen id 4 and two
     * more frames before the test reads any state.
     */
    static void play(final int level) throws Exception {
        Driver.onGame(new Runnable() {
            public void run() {
                Game.clearStats();
                Game.startupState = 0;
                Game.setLevel(level);
            }
        });
        Driver.waitFor(4);
        Driver.frames(2);
    }

    static Mover find(Class kind, int type) {
        // Follows the list from Game.firstActor through nextLinks until a negative index. Each
        // visit is one array read, so a list with no match ends in null.
        for (int i = Game.firstActor; i >= 0; i = Game.nextLinks[i]) {
            Mover m = Game.actors[i];
            // Actors with state bit 2 set are skipped; the tests below see that bit set after an
            // enemy falls or an item is picked up. A negative type matches any type.
            if (kind.isInstance(m) && (m.state & 2) == 0 && (type < 0 || m.type == type)) {
                return m;
            }
        }
        return null;
    }

    static void place(final Mover m, final int x, final int y) throws Exception {
        Driver.onGame(new Runnable() {
            public void run() {
                // 600 px becomes 600 << 8 = 153600, and reading it back with >> 8 gives 600.
                m.x = x << 8;
                m.y = y << 8;
            }
        });
    }

    @Test
    public void theHeroWalksMeetsWallsEnemiesAndItemsAsTimeRunsDown() throws Exception {
        play(0);
        Mover hero = Game.mainHero;
        int time = Game.timeLeft;
        Game.instance.keyPressed(LEFT);
        Driver.frames(10);
        Game.instance.keyReleased(LEFT);
        // Ten frames of LEFT must leave the hero between 25 and 29 px.
        assertTrue(hero.x >> 8 >= 25 && hero.x >> 8 < 30);
        assertTrue(Game.timeLeft < time - 5);

        place(hero, 600, 300);
        Driver.frames(2);
        // Both values equal the hero position less (320, 180): 600 - 320 = 280 and 300 - 180 =
        // 120.
        assertEquals(280, Camera.camX);
        assertEquals(120, Camera.camY);

        Mover enemy = find(Enemy.class, -1);
        assertNotNull(enemy);
        place(enemy, 530, 300);
        place(hero, 560, 300);
        // The enemy starts 30 px left of the hero. After twelve frames it must have moved right of
        // 530, and hero.vars[1] must have dropped below its start of 5.
        Driver.frames(12);
        assertTrue(enemy.x >> 8 > 530);
        assertTrue(hero.vars[1] < 5);

        int score = Game.score;
        // + binds tighter than >>, so this is (hero.x + 2560) >> 8, which is the hero's pixel x
        // plus 10.
        place(enemy, hero.x + (10 << 8) >> 8, hero.y >> 8);
        Driver.key(FIRE);
        Driver.key(FIRE);
        assertTrue((enemy.state & 2) != 0);
        assertEquals(score + 100, Game.score);

        Mover coin = find(Item.class, 52);
        place(hero, coin.x >> 8, coin.y >> 8);
        Driver.frames(2);
        assertTrue((coin.state & 2) != 0);
        // 100 for the enemy and 50 for the type 52 coin.
        assertEquals(score + 150, Game.score);
    }

    /**
     * Records that are not always live come to life in view and leave when out of it.
     */
    @Test
    public void actorsLiveOnlyWhileTheirRectIsInView() throws Exception {
        play(2);
        int goal = 1;
        int coin = -1;
        for (int i = 0; i < GameData.actorCount; i++) {
            int o = GameData.actorOffsets[i];
            // Picks the record whose parameter 0 is 52 and parameter 8 is 160; if several match,
            // the last one wins.
            if (GameData.actorParams[o] == 52 && GameData.actorParams[o + 8] == 160) {
                coin = i;
            }
        }
        // -1 in actorSlots marks a record with no live actor.
        assertEquals(-1, Game.actorSlots[goal]);
        assertTrue(Game.actorSlots[coin] >= 0);
        place(Game.mainHero, 850, 100);
        Driver.frames(2);
        assertTrue(Game.actorSlots[goal] >= 0);
        assertEquals(-1, Game.actorSlots[coin]);
        assertEquals(2, Game.actors[Game.actorSlots[goal]].type);
    }

    @Test
    public void thePadMovesTheHeroAndTheButtonStrikes() throws Exception {
        play(0);
        Mover hero = Game.mainHero;
        int x = hero.x;
        // A press at (140, 243) must push the hero more than 8 px right within six frames;
        // dragging to (90, 190) must push it up.
        Game.instance.pointerPressed(140, 243);
        Driver.frames(6);
        assertTrue(hero.x > x + (8 << 8));
        int y = hero.y;
        Game.instance.pointerDragged(90, 190);
        Driver.frames(6);
        Game.instance.pointerReleased(90, 190);
        assertTrue(hero.y < y - (8 << 8));

        Mover enemy = find(Enemy.class, -1);
        place(enemy, hero.x + (10 << 8) >> 8, hero.y >> 8);
        Driver.tap(550, 268);
        // A single tap at (550, 268) leaves the enemy's vars[1] one below its vars[2].
        assertEquals(enemy.vars[2] - 1, enemy.vars[1]);
    }

    @Test
    public void aFallenHeroRetriesFromTheCheckpointUntilNoLivesAreLeft() throws Exception {
        play(0);
        Mover hero = Game.mainHero;
        int startX = hero.x;
        place(hero, 300, 300);
        // With vars[1] at 1 and an enemy at 10 px, the later asserts show a retry: vars[1] back to
        // 5, vars[8] at 2 and x back to its start.
        hero.vars[1] = 1;
        Mover enemy = find(Enemy.class, -1);
        place(enemy, 310, 300);
        Driver.waitFor(23);
        Driver.key(FIRE);
        Driver.waitFor(4);
        assertEquals(5, hero.vars[1]);
        assertEquals(2, hero.vars[8]);
        assertEquals(startX, hero.x);

        // With vars[8] forced to 0, the same fall is left with UP and waitFor(2) instead of FIRE
        // and a retry.
        hero.vars[8] = 0;
        hero.vars[1] = 1;
        enemy = find(Enemy.class, -1);
        place(hero, 300, 300);
        place(enemy, 310, 300);
        Driver.waitFor(23);
        Driver.key(UP);
        Driver.waitFor(2);
    }

    @Test
    public void clearingALevelScoresUnlocksTheNextAndTheLastCongratulates() throws Exception {
        Game.lastLevel = 0;
        play(0);
        Mover hero = Game.mainHero;
        // Worked case: with timeLeft 120 and vars[1] 5, the score becomes 70 + 120 + 50 = 240, and
        // bestScores[0] must match it.
        Game.score = 70;
        place(hero, 912, 240);
        Driver.waitFor(5);
        assertEquals(70, Game.prevScore);
        assertEquals(70 + Game.timeLeft + 10 * hero.vars[1], Game.score);
        assertEquals(Game.score, Game.bestScores[0]);
        Driver.key(FIRE);
        Driver.waitFor(31);
        assertEquals(1, Game.lastLevel);
        assertEquals(1, Game.currentLevel);

        // the record store keeps them: the Scores screen reads them back after the game forgot them
        int best = Game.bestScores[0];
        Driver.key(RIGHT_SOFT);
        Driver.waitFor(2);
        Game.bestScores[0] = 0;
        Game.lastLevel = 0;
        while (MenuScene.selected != 1) {
            Driver.key(DOWN);
        }
        Driver.key(FIRE);
        Driver.waitFor(25);
        assertEquals(best, Game.bestScores[0]);
        assertEquals(1, Game.lastLevel);

        // Level 15 takes a different route after the clear: FIRE, waitFor(6), FIRE and waitFor(2),
        // where level 0 needed waitFor(31).
        play(15);
        place(Game.mainHero, 912, 240);
        Driver.waitFor(5);
        Driver.key(FIRE);
        Driver.waitFor(6);
        Driver.key(FIRE);
        Driver.waitFor(2);
    }

    @Test
    public void aDoorLeadsToAnotherLevelAndBackKeepingWhatChanged() throws Exception {
        play(0);
        Mover hero = Game.mainHero;
        Mover coin = find(Item.class, 52);
        // The record id is kept so the same coin can be found through actorSlots after the round
        // trip.
        int coinId = coin.id;
        place(hero, coin.x >> 8, coin.y >> 8);
        Driver.frames(2);
        place(hero, 80, 60);
        Driver.waitFor(3);
        Driver.waitFor(15);
        Driver.waitFor(4);
        assertEquals(1, Game.currentLevel);
        // The hero arrives in level 1 at the same x it had at the door.
        assertEquals(80 << 8, hero.x);

        place(hero, 80, 60);
        Driver.waitFor(3);
        Driver.waitFor(4);
        assertEquals(0, Game.currentLevel);
        Mover back = Game.actors[Game.actorSlots[coinId]];
        // The coin picked up before leaving still has state bit 2 set after the return.
        assertTrue((back.state & 2) != 0);
        Keys.clear();
    }
}
