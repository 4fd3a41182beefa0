/*
 * Congratulations screen. enter builds a Backdrop and starts a screen-wide wipe. Each frame,
 * render draws the localized message over white, then the backdrop, the cancel icon and the
 * transitions. Any key returns to screen 2.
 */
package game.scene;

import app.ui.text.Localizer;
import game.Game;
import game.fx.Backdrop;
import game.fx.Effects;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class CongratsScreen implements Scene {
    private Backdrop effects;
    
    public void update() {
        if (Keys.anyPressed()) {
            Game.setScreen(2);
        }
    }

    public void exit() {
    }

    public void enter() {
        this.effects = new Backdrop(10);
        this.effects.init(0, 0, true);
        
        Effects.startWipe(0, 0, 640, 360, 16, false);
        Effects.setWipe((byte)0);
    }
    
    public void render(Graphics g) {
        Game.fillScreen(g, 0xFFFFFF);
        String msg = Localizer.getInstance().get("STR_CONGRATULATIONS");
        // The message is raised by Game.menuOffset.
        Game.drawText(g, msg, 0, 5, 180 - Game.menuOffset, 
            20, 8, Game.charsPerLine, false, 0, 0);
        Backdrop.draw(g);
        Game.drawCancelIcon(g);
        // Drawn last so the wipe lies over everything else.
        Effects.drawTransitions(g);
    }
}
