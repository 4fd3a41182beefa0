/*
 * Steps through one animation of a SpriteLayers set and draws its current frame. update advances
 * the frame and either wraps or sets status bit 4 at the end. draw reads SpriteLayers.current when
 * it runs, so the right layers must be in place at that moment. setAnimation and play clear the
 * status, so a finished animation can run again.
 */
package app.ui.graphics.sprite;

import app.ui.graphics.Layer;

import javax.microedition.lcdui.Graphics;

/**
 * An animation of a SpriteLayers set at a screen position. Flag 8 loops the animation; without it
 * the animation stops on its last frame and isDone(4) turns true. Direction 1 mirrors it.
 */
public final class Sprite {
    private SpriteLayers set;
    private int x;
    private int y;
    private int animation;
    private int frame;
    private int flags;
    private int direction;
    /**
     * Bit 4 is set by update once a non-looping animation is on its last frame; setAnimation and
     * play clear it.
     */
    private int status;

    public Sprite(SpriteLayers set) {
        this.set = set;
    }

    public Sprite(SpriteLayers set, int x, int y, int action) {
        this.set = set;
        setPosition(x, y);
        setAnimation(action);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Calling this every frame with the same animation keeps the animation running, because
     * setAnimation only rewinds to frame 0 when the animation changes.
     */
    public void setLoop(int animation) {
        setAnimation(animation);
        flags |= 8;
    }

    /**
     * A negative frame holds the animation on its first frame.
     */
    public void setFrame(int frame) {
        this.frame = frame < 0 ? 0 : frame;
    }

    public void setAnimation(int animation) {
        // Only a different animation rewinds to frame 0, but the status is cleared either way.
        if (this.animation != animation) {
            this.animation = animation;
            frame = 0;
        }
        status = 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Also sets flag 8, so after play the animation loops and isDone(4) stays false.
     */
    public void play() {
        frame = 0;
        status = 0;
        flags |= 8;
    }

    public void update() {
        if (set == null || set.animations == null) {
            return;
        }
        // For example, a 3-frame animation steps through frames 0, 1 and 2; without flag 8 it then
        // stays on 2 and sets status 4.
        if (frame + 1 < set.animations[animation].length) {
            frame++;
        } else if ((flags & 8) != 0) {
            frame = 0;
        } else {
            status |= 4;
        }
    }

    public void draw(Graphics g) {
        if (set == null || set.animations == null || SpriteLayers.current == null) {
            return;
        }
        Layer layer = SpriteLayers.current[set.layer];
        if (layer == null || layer.image == null) {
            return;
        }
        // The modulo keeps a frame given by setFrame inside the animation; f holds x, y, w, h, dx,
        // dy.
        short[] f = set.frames[set.animations[animation][frame % set.animations[animation].length]];
        if (direction == 1) {
            // The left edge is mirrored to x - dx - w. For example, with x 100, dx 4 and w 10, the
            // frame covers 86 to 96 instead of 104 to 114.
            g.drawRegion(layer.image, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - f[4] - f[2], y + f[5], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(layer.image, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws over everything else, with the clip opened to the whole screen first.
     */
    public void drawOverlay(Graphics g) {
        g.setClip(0, 0, 640, 360);
        draw(g);
    }

    public boolean isDone(int mask) {
        return (status & mask) != 0;
    }

    public void release() {
        set = null;
    }
}
