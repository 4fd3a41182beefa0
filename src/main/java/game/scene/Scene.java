package game.scene;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. Game.setScreen calls exit on the old scene, then enter on the new one;
 * Game.paint calls update and render once a frame.
 */
public interface Scene {
    void update();

    void render(Graphics g);

    void enter();

    void exit();
}
