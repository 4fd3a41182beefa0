/*
 * Sound prompt: key 4096 turns music and sound on, key 8192 turns both off, and either key moves
 * to screen 2. render centres the localized prompt by starting half its measured width left of
 * 320.
 */
package game.scene;

import game.Game;
import game.input.Keys;
import app.ui.system.Display;
import app.ui.text.Localizer;
import app.ui.font.TextMetrics;

import javax.microedition.lcdui.Graphics;

public final class SoundScreen implements Scene {
    public void update() {
        if (Keys.isPressed(4096)) {
            Display.musicOn = true;
            Display.soundOn = true;
            Game.setScreen(2);
        } else if (Keys.isPressed(8192)) {
            Display.musicOn = false;
            Display.soundOn = false;
            Game.setScreen(2);
        }
    }

    public void exit() {
    }

    public void enter() {
    }
    
    public void render(Graphics g) {
        Game.fillScreen(g, 0xFFFFFF);
        Game.drawCancelIcon(g);
        Game.drawConfirmIcon(g);
        String msg = Localizer.getInstance().get("STR_OPENSOUND");
        int x = 320 - TextMetrics.width(msg) / 2;
        Game.drawText(g, msg, 0, 
            x, 160, 20, 
            4, Game.charsPerLine, false, 0, 0);
    }
}
