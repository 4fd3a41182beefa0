package app.ui.graphics;

import javax.microedition.lcdui.Image;

/**
 * One image that animation frames are cut from.
 */
public final class Layer {
    public Image image;

    public Layer(Image image) {
        this.image = image;
    }

    public void release() {
        image = null;
    }
}
