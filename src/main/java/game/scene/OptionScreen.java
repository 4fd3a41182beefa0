/*
 * Music and sound settings. enter starts music 0, loads UI tile set 0 for a highlight bar sprite
 * and sets a two-entry list range. update moves the selection through Game.moveCursor, toggles the
 * chosen setting on confirm and handles back. render draws the bar at the chosen row, the labels
 * and each setting's on/off text. exit drops the bar and unloads the tile set. selectedOption is
 * static, so the choice persists between visits.
 */
package game.scene;

import app.ui.widget.ResourceRegistry;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.SpriteLayers;
import app.ui.text.Localizer;
import app.ui.system.Display;
import app.ui.graphics.sprite.Sprite;
import app.ui.font.TextMetrics;
import game.Game;
import game.GameUtils;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class OptionScreen implements Scene {
    private static Sprite optionBar;

    private static int barX = 200;
    private static int barY = 100;
    
    /**
     * Bar y for each option, with 0 for music and 1 for sound; the result of moveCursor indexes
     * this directly.
     */
    private static int[] barYs = new int[] {110, 190};
    public static int selectedOption = 0;
    
    public void update() {
        selectedOption = Game.moveCursor(selectedOption);
        barY = barYs[selectedOption];
        
        // Key 3 snaps the bar to the new row and resets it to animation 0 with flags 8, as enter
        // does.
        if (Keys.isPressed(3)) {
            optionBar.setPosition(barX, barY);
            optionBar.setAnimation(0);
            optionBar.setFlags(8);
        }
        if (Keys.isPressed(20480)) {
            if (selectedOption == 0) {
                if (Display.musicOn) {
                    Display.musicOn = false;
                }
                else {
                    Display.musicOn = true;
                    // Sound 1 plays only when a setting is switched on; switching off is silent.
                    Display.playSound(1, 1);
                }
                return;
            } if (selectedOption == 1) {
                if (Display.soundOn) {
                    Display.soundOn = false;
                }
                else {
                    Display.soundOn = true;
                    Display.playSound(1, 1);
                }
                return;
            }
        } else if (Keys.isPressed(8192)) {
            // Back from state 7 returns to 7, and from 0 goes straight to state 2. Otherwise
            // currentScreen and lastState swap before going to state 2.
            if (Game.currentScreen == 7) {
                Game.setScreen(7);
                return;
            }
            if (Game.currentScreen == 0) {
                Game.setScreen(2);
                return;
            }
            int old = Game.currentScreen;
            Game.currentScreen = Game.lastState;
            Game.lastState = old;
            Game.setScreen(2);
            return;
        }
    }

    public void exit() {
        optionBar = null;
        ResourceRegistry.unloadUiResources(new int[] {0});
    }

    public void enter() {
        Display.playMusic(0);
        GameUtils.loadImage("bg");
        
        ResourceRegistry.loadUiResources(new int[] {0});
        
        optionBar = new Sprite(ResourceRegistry.tileSets[0]);
        optionBar.setAnimation(0);
        optionBar.setFlags(8);
        optionBar.setPosition(barX, barY);
        optionBar.update();
        // Two entries to match the two rows; setListRange receives that count.
        Game.menuItems = new String[]
        {
            "yes",
            "no"
        };
        Game.setListRange((byte)2, (byte)Game.menuItems.length);
    }
    
    public void render(Graphics g) {
        Game.fillScreen(g, 0xFFFFFF);
        Layer[] layers = SpriteLayers.current;
        // The bar draws from the UI layers, so they are swapped in for this one sprite and the
        // earlier set is put back.
        SpriteLayers.current = ResourceRegistry.uiLayers;
        optionBar.setPosition(barX, barY);
        Game.drawSprite(g, optionBar);
        SpriteLayers.current = layers;
        String text = Localizer.getInstance().get("STR_OPTION");
        // The title is centred by halving its measured width from 320.
        int x = 320 - TextMetrics.width(text) / 2;
        Game.drawText(g, text, 0, 
            x, 90, 3, 
            1, 15, false, 0, 0);
        Game.drawText(g, Localizer.getInstance().get("STR_MUSIC"), 0, 105, 180, 3, 1, 15, false, 0, 0);
        Game.drawText(g, Localizer.getInstance().get("STR_SOUND"), 0, 105, 270, 3, 1, 15, false, 0, 0);
        if (Display.musicOn) {
            Game.drawText(g, Localizer.getInstance().get("STR_OPEN"), 0, 460, 180, 3, 1, 15, false, 0, 0);
        } else {
            Game.drawText(g, Localizer.getInstance().get("STR_CLOSE"), 0, 460, 180, 3, 1, 15, false, 0, 0);
        }
        if (Display.soundOn) {
            Game.drawText(g, Localizer.getInstance().get("STR_OPEN"), 0, 460, 270, 3, 1, 15, false, 0, 0);
        } else {
            Game.drawText(g, Localizer.getInstance().get("STR_CLOSE"), 0, 460, 270, 3, 1, 15, false, 0, 0);
        }
        Game.drawCancelIcon(g);
    }
}
