/*
 * Shows the "bg" image centred on the 640×360 screen with the cancel icon. Key 8192 returns to
 * screen 2; enter must run before render, since it loads the image.
 */
package game.scene;

import game.Game;
import game.GameUtils;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundScreen implements Scene {
    private Image background;
    
    public void update() {
        if (Keys.isPressed(8192)) {
            Game.setScreen(2);
        }
    }

    public void exit() {
    }

    public void enter() {
        background = GameUtils.loadImage("bg");
    }
    
    public void render(Graphics g) {
        g.drawImage(background, 320, 180, 
            Graphics.HCENTER | Graphics.VCENTER);
        Game.drawCancelIcon(g);
    }
}
