package game.scene;

import app.ui.widget.WrappedText;
import app.ui.text.Localizer;
import game.Game;
import game.GameUtils;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements Scene {
    // UI components
    private WrappedText menu;
    private static String helpText;
    private static String aboutText;
    
    public void update() {
        // Handle input
        this.menu.handleInput();
        
        // Check return button
        if (Keys.isPressed(8192)) {
            // Return to previous screen based on source
            if (Game.currentScreen == 7) {
                // From state 7 it returns there. Otherwise currentScreen takes lastState and
                // lastState becomes 2 before going to state 2.
                Game.setScreen(7);
            } else {
                Game.currentScreen = Game.lastState;
                Game.lastState = 2;
                Game.setScreen(2);
            }
            return;
        }
    }

    public void exit() {
    }

    public void enter() {
        // Load background
        GameUtils.loadImage("bg");
        
        // Initialize text display
        this.menu = new WrappedText();
        this.menu.bounds.setBounds(20, 50, 620, 280);
        this.menu.setPaged(true);
        
        // Load help and about text
        helpText = Localizer.getInstance().get("STR_HELP_CONTENT");
        aboutText = Localizer.getInstance().get("STR_ABOUT");
        
        // Combine help text and about text
        String text = aboutText + "| |" + helpText;
        // The about text comes first, joined to the help text by "| |".
        this.menu.setText(text);
        
        // Initialize
        this.menu.selectedIndex = 0;
    }
    
    public void render(Graphics g) {
        // Fill background with white
        Game.fillScreen(g, 0xFFFFFF);
        
        // Draw title
        Game.drawText(g, Localizer.getInstance().get("STR_HELP"), 0, 
            295, 20, 20, 1, 15, false, 0, 0);
        
        // Draw content
        this.menu.paint(g);
        
        // Draw navigation indicators
        Game.textRenderer.drawString(g, "<", 285, 350, Graphics.BOTTOM | Graphics.HCENTER);
        Game.textRenderer.drawString(g, ">", 355, 350, Graphics.BOTTOM | Graphics.HCENTER);
        
        // Draw page number
        String pageInfo = menu.page + 1 + "/" + menu.pageCount;
        // The widget's page is zero-based; it is shown one-based as "page/total".
        Game.textRenderer.drawString(g, pageInfo, 320, 350, Graphics.BOTTOM | Graphics.HCENTER);
        
        // Draw navigation buttons
        Game.drawCancelIcon(g);
    }
}
