package game.actor;

import app.ui.dialog.DialogSet;
import app.ui.graphics.sprite.Sprite;
import game.Game;
import game.GameUtils;
import game.data.GameData;
import game.fx.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the level, made live from its record (see GameData). Positions and velocities are
 * in 1/256 px; the body is a 20 px square centred on x, y. This class also plays the object types
 * with no class of their own: 1 a door (params 4 and 5 the level and entry it leads to, 1 its own
 * entry), 2 the level's goal, 10 a bystander whose touch starts the level's script param 4 once.
 *
 * State bits: 2 gone (defeated or taken), 4 always live, 8 used. hasFlag with the sign bit set
 * tests the type's attributes instead: 8 drawn in order, 4 and 16 kept when the hero leaves by a
 * door, 256 its vars are not kept.
 */
public class Mover {
    public static short[] hitBox = new short[4];
    public static int tickCounter;
    public static Sprite lastSprite;
    public static int lastMode;

    public Sprite sprite;
    public int listIndex = -1;
    public short[] vars = new short[38];
    public int x;
    public int y;
    public int velocityX;
    public int velocityY;
    public int state;
    public int frame;
    public int variant;
    public int id = -1;
    public int type;
    public int drawOrder;
    public int groupIndex = -1;
    public int groupPhase;
    public boolean freezable;
    public boolean dying;
    protected int attributes = 8;

    /**
     * Takes the record's values; refuses a gone record unless forced.
     */
    public boolean activate(int index, int record, boolean force) {
        if (record >= 0) {
            int o = GameData.actorOffsets[record];
            short[] p = GameData.actorParams;
            if ((p[o + 2] & 2) != 0 && !force) {
                return false;
            }
            type = GameData.actorTypes[p[o]];
            state = p[o + 2];
            variant = p[o + 3];
            frame = p[o + 7];
            x = p[o + 8] << 8;
            y = p[o + 9] << 8;
            drawOrder = p[o + 14];
            if (this != Game.mainHero) {
                vars[1] = vars[2] = p[o + 1];
            }
        }
        listIndex = index;
        id = record;
        velocityX = velocityY = 0;
        groupIndex = -1;
        dying = false;
        return true;
    }

    public boolean canRelease() {
        return this != Game.mainHero;
    }

    public void start() {
        sprite = new Sprite(GameData.animations[type]);
        applyVariant(variant);
        applyFrame(frame);
    }

    public void tick() {
        if (sprite != null) {
            sprite.update();
        }
    }

    /**
     * A step of the active group: members move by the group's dx, dy pixels.
     */
    public void animate() {
        if (Game.activeGroup >= 0 && groupIndex >= 0) {
            x += GameData.groupParams[Game.activeGroup][0] << 8;
            y += GameData.groupParams[Game.activeGroup][1] << 8;
        }
    }

    public void attack() {
    }

    public void hurt() {
    }

    /**
     * Moves by the velocity along each axis that a wall (tile 10) does not block.
     */
    public void move() {
        if (!blocked(x + velocityX, y)) {
            x += velocityX;
        }
        if (!blocked(x, y + velocityY)) {
            y += velocityY;
        }
    }

    protected static boolean blocked(int fx, int fy) {
        int px = fx >> 8;
        int py = fy >> 8;
        return tile(px - 9, py - 9) || tile(px + 9, py - 9) || tile(px - 9, py + 9) || tile(px + 9, py + 9);
    }

    private static boolean tile(int px, int py) {
        return Game.tileRenderer.map.tileAt(px >> 4, py >> 4) == 10;
    }

    /**
     * True while this actor and the hero overlap.
     */
    protected boolean touchesHero() {
        Mover hero = Game.mainHero;
        return this != hero && (state & 2) == 0 && Math.abs(hero.x - x) < 20 << 8 && Math.abs(hero.y - y) < 20 << 8;
    }

    public void collide() {
        if (!touchesHero()) {
            return;
        }
        if (type == 1) {
            Game.changeLevel(getVar(4), x >> 8, y >> 8, getVar(5), true);
        } else if (type == 2) {
            Game.setScreen(5);
        } else if (type == 10 && (state & 8) == 0 && DialogSet.begin(getVar(4))) {
            addFlags(8);
            setParam(id, (short) 2, state);
        }
    }

    public void draw(Graphics g) {
        if (sprite != null && ((state & 2) == 0 || dying)) {
            sprite.setPosition((x >> 8) - Camera.camX, (y >> 8) - Camera.camY);
            sprite.draw(g);
        }
    }

    /**
     * A hurt actor shows its hp as a bar above it.
     */
    public void drawAt(Graphics g, int sx, int sy) {
        if ((state & 2) == 0 && vars[2] > 1 && vars[1] < vars[2]) {
            g.setColor(0xFF0000);
            g.fillRect(sx - 10, sy - 18, 20 * vars[1] / vars[2], 3);
        }
    }

    /**
     * Runs once the actor is off the list: its record keeps where it was and its state.
     */
    public void onSpawn() {
        setParam(id, (short) 2, state);
        setParam(id, (short) 8, x >> 8);
        setParam(id, (short) 9, y >> 8);
    }

    /**
     * Takes the actor off the list; gone also marks its record so it does not come back.
     */
    public void release(boolean gone) {
        if (gone) {
            addFlags(2);
        }
        onSpawn();
        Game.releaseActor(listIndex);
    }

    public void stopAction() {
        velocityX = velocityY = 0;
    }

    /**
     * Steps by dx, dy pixels at once, or with now false sets that as the velocity a frame.
     */
    public void moveTo(int dx, int dy, boolean now) {
        if (now) {
            x += dx << 8;
            y += dy << 8;
        } else {
            velocityX = dx << 8;
            velocityY = dy << 8;
        }
    }

    /**
     * Stands just below the door record.
     */
    public void placeAt(int record) {
        if (record >= 0) {
            int o = GameData.actorOffsets[record];
            x = GameData.actorParams[o + 8] << 8;
            y = GameData.actorParams[o + 9] + 40 << 8;
        }
    }

    public void addFlags(int flags) {
        state |= flags;
    }

    public boolean hasFlag(int flag) {
        if (flag < 0) {
            return (attributes & flag & 0x7fffffff) != 0;
        }
        return (state & flag) != 0;
    }

    /**
     * The param of its record at the low byte of n.
     */
    public short getVar(int n) {
        return id < 0 ? 0 : GameData.actorParams[GameData.actorOffsets[id] + (n & 0xff)];
    }

    /**
     * The record params (list 0) and vars (list 1) kept when the hero leaves by a door.
     */
    public byte[][] getParamLists() {
        return new byte[][]{{2, 8, 9}, {1}};
    }

    public void applyFrame(int frame) {
        if (sprite != null) {
            sprite.setFrame(frame);
        }
    }

    public void applyVariant(int variant) {
        if (sprite != null) {
            sprite.setLoop(variant);
        }
    }

    public void updateCamera() {
        Camera.focusX = x >> 8;
        Camera.focusY = y >> 8;
        Camera.moveTo(Camera.focusX, Camera.focusY);
    }

    /**
     * The door record whose own entry (param 1) is entry, or -1.
     */
    public static int lookupEntry(int entry) {
        for (int i = 0; i < GameData.actorCount; i++) {
            int o = GameData.actorOffsets[i];
            if (GameData.actorTypes[GameData.actorParams[o]] == 1 && GameData.actorParams[o + 1] == entry) {
                return i;
            }
        }
        return -1;
    }

    public static void setParam(int id, short param, int value) {
        if (id >= 0) {
            GameData.actorParams[GameData.actorOffsets[id] + param] = (short) value;
        }
    }
}
