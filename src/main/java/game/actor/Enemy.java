package game.actor;

import game.Game;
import game.GameUtils;

/**
 * Walks toward the hero at param 6 px a frame while it sees it within 200 px, and hurts it on
 * contact. Defeated when its hp (param 1) runs out, for param 4 points.
 */
public final class Enemy extends Mover {
    private int deathTicks;

    public Enemy() {
        attributes = 8 | 16;
        freezable = true;
    }

    public void tick() {
        super.tick();
        if (dying) {
            if (--deathTicks <= 0) {
                dying = false;
            }
            return;
        }
        Mover hero = Game.mainHero;
        velocityX = velocityY = 0;
        if ((state & 2) == 0 && Math.abs(hero.x - x) < 200 << 8 && Math.abs(hero.y - y) < 200 << 8
                && GameUtils.lineOfSight(x >> 8, y >> 8, hero.x >> 8, hero.y >> 8)) {
            GameUtils.moveTowards(this, hero.x, hero.y, getVar(6));
        }
    }

    public void attack() {
        if (touchesHero()) {
            Game.mainHero.hurt();
        }
    }

    public void collide() {
        attack();
    }

    public void hurt() {
        if ((state & 2) != 0) {
            dying = false;
            return;
        }
        if (--vars[1] <= 0) {
            Game.score += getVar(4);
            dying = true;
            deathTicks = 6;
            addFlags(2);
            setParam(id, (short) 2, state);
        }
    }

    /**
     * A defeated enemy blinks while it dies.
     */
    public void draw(javax.microedition.lcdui.Graphics g) {
        if (!dying || (deathTicks & 1) == 0) {
            super.draw(g);
        }
    }
}
