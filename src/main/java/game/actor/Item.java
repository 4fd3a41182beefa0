package game.actor;

import game.Game;

/**
 * Taken on contact: type 52 gives param 4 points, type 53 param 4 hp up to the hero's most.
 */
public final class Item extends Mover {
    public Item() {
        attributes = 8 | 16;
    }

    public void collide() {
        if (!touchesHero()) {
            return;
        }
        if (type == 53) {
            Mover hero = Game.mainHero;
            hero.vars[1] = (short) Math.min(hero.vars[2], hero.vars[1] + getVar(4));
        } else {
            Game.score += getVar(4);
        }
        addFlags(2);
        setParam(id, (short) 2, state);
    }
}
