/*
 * Level-select map. enter loads the background, one icon per level up to Game.lastLevel, the
 * selection marker, the arrow images and UI tile set 2 for an animated cursor sprite; exit unloads
 * the tile set and drops the arrows. update handles back, cursor moves and confirmation. render
 * draws each level icon at its buttonPositions entry, the cursor and marker on the chosen level,
 * and the group name and level number.
 */
package game.scene;

import app.ui.widget.ResourceRegistry;
import app.ui.text.Localizer;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.Sprite;
import app.ui.graphics.sprite.SpriteLayers;
import game.Game;
import game.GameUtils;
import game.record.Stats;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Left and right move through levels with wrap-around. Confirming starts the chosen level with its
 * startupState reset.
 */
public final class LevelSelectScreen implements Scene {
    private Image background;
    private Image[] levelIcons;
    private Image selectedIcon;
    
    private int selected;

    private String[] levelNames;

    private static Image leftArrow;
    private static Image rightArrow;    
    private Sprite menu;

    /**
     * x, y pairs, one per level in order, read at index 2*level. With sixteen pairs, lastLevel can
     * be at most 15.
     */
    private int[] buttonPositions = {
        94, 71,
        130, 80,
        160, 73,
        197, 79,
        
        243, 95,
        252, 143,
        290, 144,
        339, 133,
        
        373, 154,
        367, 193,
        404, 206,
        446, 214,
        
        514, 204,
        505, 259,
        427, 264,
        372, 266
    };
    
    public void update() {
        if (Keys.isPressed(8192)) {
            // Saves record 1 under this key before leaving for screen 2; confirming saves the same
            // after starting a level.
            Stats.saveRecord("KINGOFHADES_GAME", 1);
            Game.setScreen(2);
            return;
        }
        
        if (Keys.isPressed(1) || Keys.isHeld(1)) {
            selected--;
            if (selected < 0) {
                // Wraps around: moving left from level 0 lands on lastLevel, and moving right past
                // lastLevel returns to 0.
                selected = Game.lastLevel;
            }
            Keys.clear();
        } else if (Keys.isPressed(2) || Keys.isHeld(2)) {
            selected++;
            if (selected > Game.lastLevel) {
                selected = 0;
            }
            Keys.clear();
        }
        
        if (Keys.isPressed(20480)) {
            Game.clearStats();
            Game.startupState = 0;
            // Sets Game.currentLevel to the choice and passes that same value to setLevel.
            Game.setLevel(Game.currentLevel = selected);
            Stats.saveRecord("KINGOFHADES_GAME", 1);
        }
    }

    public void exit() {
        ResourceRegistry.unloadUiResources(new int[] {2});
        
        rightArrow = null;
        leftArrow = null;
    }

    public void enter() {
        background = GameUtils.loadImage("levelSelect");
        levelIcons = new Image[Game.lastLevel + 1];
        
        for (int i = 0;i < Game.lastLevel + 1; i++) {
            levelIcons[i] = GameUtils.loadImage("opened");
        }
        
        ResourceRegistry.loadUiResources(new int[] {2});
        
        this.menu = new Sprite(ResourceRegistry.tileSets[2]);
        this.menu.setAnimation(1);
        
        selectedIcon = GameUtils.loadImage("select");
        selected = Game.currentLevel;
        
        String names = Localizer.getInstance().get("STR_LEVEL_NAME");
        levelNames = GameUtils.splitByString(names, "|");
        
        leftArrow = GameUtils.loadImage("a_left");
        rightArrow = GameUtils.loadImage("a_right");
    }
    
    public void render(Graphics g) {
        g.drawImage(background, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
        
        Game.drawConfirmIcon(g);
        Game.drawCancelIcon(g);
        
        Layer[] oldLayers = SpriteLayers.current;
        
        // The cursor sprite draws from the UI layers, so they are swapped in and the earlier set
        // is put back afterwards.
        SpriteLayers.current = ResourceRegistry.uiLayers;
        
        this.menu.draw(g);
        this.menu.update();
        // The cursor is placed after it is drawn, so a new selection reaches it on the next frame;
        // the -10 raises it above the icon.
        this.menu.setPosition(buttonPositions[(selected << 1)], buttonPositions[(selected << 1) + 1] - 10);
        
        SpriteLayers.current = oldLayers;
        
        for (int i = 0; i < Game.lastLevel + 1; i++) {
            int x = buttonPositions[(i << 1)];
            int y = buttonPositions[(i << 1) + 1];
            g.drawImage(levelIcons[i], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        g.drawImage(selectedIcon, buttonPositions[(selected << 1)], buttonPositions[(selected << 1) + 1], 
            Graphics.HCENTER | Graphics.VCENTER);
        // Groups of four levels share one name, as on the level intro screen.
        Game.textRenderer.drawString(g, levelNames[selected / 4], 320, 310, 
            Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        Game.drawText(g, Localizer.getInstance().get("STR_LEVEL"), 0, 260, 10, 20, 2, 15, false, 0, 1);
        Game.drawText(g, String.valueOf(selected + 1), 0, 360, 10, 20, 2, 15, false, 0, 1);
        g.drawImage(leftArrow, 220, 18, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(rightArrow, 420, 18, Graphics.HCENTER | Graphics.VCENTER);
    }
}
