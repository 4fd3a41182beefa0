package app.ui.graphics.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short effect sprites (a blow, a pick-up) drawn over the actors until their animation ends.
 */
public final class SpriteBatch {
    private static final Vector sprites = new Vector();

    public static void add(Sprite sprite) {
        sprites.addElement(sprite);
    }

    public static void draw(Graphics g) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            sprite.draw(g);
            sprite.update();
            if (sprite.isDone(4)) {
                sprites.removeElementAt(i);
            }
        }
    }
}
