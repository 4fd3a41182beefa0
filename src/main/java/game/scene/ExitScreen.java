/*
 * Asks whether to quit: key 4096 clears Game.running, and key 8192 goes back to screen 2. The
 * background image sits in a static field that enter loads and exit releases, so render relies on
 * enter having run.
 */
package game.scene;

import app.ui.text.Localizer;
import game.Game;
import game.GameUtils;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitScreen implements Scene {
    private static Image background;

    public void update() {
        if (Keys.isPressed(4096)) {
            Game.running = false;
            // The early return keeps a frame with both keys from also changing screens.
            return;
        }
        
        if (Keys.isPressed(8192)) {
            Game.setScreen(2);
            return;
        }
    }

    public void exit() {
        background = null;
    }

    public void enter() {
        background = GameUtils.loadImage("bg");
    }
    
    public void render(Graphics g) {
        Game.fillScreen(g, 0xFFFFFF);
        g.drawImage(background, 320, 180, 
            Graphics.HCENTER | Graphics.VCENTER);
        Game.drawCancelIcon(g);
        Game.drawConfirmIcon(g);
        String msg = Localizer.getInstance().get("STR_EXIT_GAME");
        Game.drawText(g, msg, 0, 5, 160, 
            20, 8, Game.charsPerLine, false, 0, 0);
    }
}
