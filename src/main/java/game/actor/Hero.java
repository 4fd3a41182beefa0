package game.actor;

import app.ui.graphics.sprite.Sprite;
import app.ui.graphics.sprite.SpriteBatch;
import game.Game;
import game.data.GameData;
import game.fx.Camera;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

/**
 * The player's actor: walks 3 px a frame with the pad and arrow keys (1 up, 2 down, 4 left, 8
 * right, 32 up-left, 64 up-right) and strikes with fire (16384). hudTimer counts the frames it
 * cannot be hurt again; at hp 0 the hero-died screen opens.
 */
public final class Hero extends Mover {
    public static int hudOffsetX;
    public static int hudOffsetY;
    public static int hudTimer;

    public void reset() {
        vars[2] = 5;
        vars[1] = vars[2];
        hudTimer = 0;
    }

    public void tick() {
        tickCounter++;
        if (hudTimer > 0) {
            hudTimer--;
        }
        int dx = 0;
        int dy = 0;
        if (Keys.isHeld(1 | 32 | 64)) {
            dy = -1;
        } else if (Keys.isHeld(2)) {
            dy = 1;
        }
        if (Keys.isHeld(4 | 32)) {
            dx = -1;
        } else if (Keys.isHeld(8 | 64)) {
            dx = 1;
        }
        velocityX = dx * 3 << 8;
        velocityY = dy * 3 << 8;
        if (sprite != null) {
            if (dx != 0) {
                sprite.setDirection(dx < 0 ? 1 : 0);
            }
            sprite.setLoop(dx != 0 || dy != 0 ? 1 : 0);
            sprite.update();
        }
        if (Keys.isPressed(16384)) {
            attack();
        }
    }

    /**
     * Strikes every live actor within 36 px.
     */
    public void attack() {
        SpriteBatch.add(new Sprite(GameData.animations[type], (x >> 8) - Camera.camX, (y >> 8) - Camera.camY, 2));
        for (int i = Game.firstActor; i >= 0; i = Game.nextLinks[i]) {
            Mover other = Game.actors[i];
            if (other != this && Math.abs(other.x - x) < 36 << 8 && Math.abs(other.y - y) < 36 << 8) {
                other.hurt();
            }
        }
    }

    public void hurt() {
        if (hudTimer > 0 || vars[1] <= 0) {
            return;
        }
        vars[1]--;
        hudTimer = 14;
        if (vars[1] <= 0) {
            Game.setScreen(23);
        }
    }

    public void collide() {
    }

    /**
     * Blinks while it cannot be hurt.
     */
    public void draw(Graphics g) {
        if ((hudTimer & 1) == 0) {
            super.draw(g);
        }
    }

    public void drawAt(Graphics g, int sx, int sy) {
    }
}
