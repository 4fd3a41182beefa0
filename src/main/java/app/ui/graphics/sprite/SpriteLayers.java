package app.ui.graphics.sprite;

import app.ui.graphics.Layer;
import game.GameUtils;

/**
 * One animation set: frames cut from the Layer at the set's own index in SpriteLayers.current,
 * and animations that list frames.
 *
 * An animation file holds entries, each written as words:
 * {@code entry <index> <image> <frameCount> (x y w h dx dy)* <animationCount> (n frame*)*}.
 * A frame is the rectangle x, y, w, h of /bin/&lt;image&gt;.png, drawn with its top left dx, dy
 * from the sprite's position.
 */
public final class SpriteLayers {
    /**
     * The layers that sprites draw from now; a scene swaps in its own set around its drawing.
     */
    public static Layer[] current;

    public final int layer;
    public short[][] frames;
    public short[][] animations;

    private SpriteLayers(int layer) {
        this.layer = layer;
    }

    /**
     * Loads the entries at the given indices that are not loaded yet into sets and layers.
     */
    public static void load(String path, int[] indices, SpriteLayers[] sets, Layer[] layers) {
        String[] t = GameUtils.readTokens(path);
        int p = 0;
        while (p < t.length) {
            int index = Integer.parseInt(t[p + 1]);
            String image = t[p + 2];
            p += 3;
            SpriteLayers set = new SpriteLayers(index);
            set.frames = new short[Integer.parseInt(t[p++])][6];
            for (int f = 0; f < set.frames.length; f++) {
                for (int k = 0; k < 6; k++) {
                    set.frames[f][k] = Short.parseShort(t[p++]);
                }
            }
            set.animations = new short[Integer.parseInt(t[p++])][];
            for (int a = 0; a < set.animations.length; a++) {
                set.animations[a] = new short[Integer.parseInt(t[p++])];
                for (int k = 0; k < set.animations[a].length; k++) {
                    set.animations[a][k] = Short.parseShort(t[p++]);
                }
            }
            for (int i = 0; i < indices.length; i++) {
                if (indices[i] == index && sets[index] == null) {
                    sets[index] = set;
                    layers[index] = new Layer(GameUtils.loadImage(image));
                }
            }
        }
    }

    /**
     * Releases the entries at the given indices, so a later load reads them again.
     */
    public static void unload(int[] indices, SpriteLayers[] sets, Layer[] layers) {
        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            if (sets[index] != null) {
                sets[index].release();
                sets[index] = null;
            }
            if (layers[index] != null) {
                layers[index].release();
                layers[index] = null;
            }
        }
    }

    public void release() {
        frames = null;
        animations = null;
    }
}
