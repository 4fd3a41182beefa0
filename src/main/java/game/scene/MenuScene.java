/*
 * Runs the main menu: a background, a title image picked by language, five labels split from the
 * localized STR_MAIN_MENU text at '|', and an animated cursor sprite beside the chosen entry.
 * update moves selected through Game.moveCursor, puts the cursor at that entry's fixed y, and on
 * confirm opens the record and goes to screen 31, goes to screen 25, or builds and enters screen
 * 9, 21 or 8 itself. The cursor sprite and the selection are static, so all instances share them.
 */
package game.scene;

import app.ui.widget.ResourceRegistry;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.SpriteLayers;
import app.ui.system.Display;
import app.ui.text.Localizer;
import app.ui.graphics.sprite.Sprite;
import game.Game;
import game.GameUtils;
import game.record.Stats;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene implements Scene {
	public static int selected;
	/**
	 * One cursor y per entry; selected indexes it, so it must stay in 0..4.
	 */
	private static int[] cursorYs = { 95, 125, 155, 190, 225 };
	private static int cursorY = 100;
	private static int cursorX = 150;
	private static Sprite sprite;
	private Scene next;
	private String[] labels;
	private Image background;

	public MenuScene() {
		// Loads UI resource set 0 for the cursor sprite; exit unloads it and sets the sprite to
		// null, so a new MenuScene must be built before the menu renders again.
		ResourceRegistry.loadUiResources(new int[] { 0 });
		MenuScene.sprite = new Sprite(ResourceRegistry.tileSets[0]);
		MenuScene.sprite.setFrame(0);
		MenuScene.sprite.setAnimation(8);
		MenuScene.sprite.setPosition(cursorX, cursorY);
		MenuScene.sprite.play();
	}

	public final void update() {
		// Key mask 3 puts the cursor back at its current position and restarts animation 8 from
		// frame 0.
		if (Keys.isPressed(3)) {
			sprite.setPosition(cursorX, cursorY);
			sprite.setFrame(0);
			sprite.setAnimation(8);
		}
		selected = Game.moveCursor(selected);
		cursorY = cursorYs[selected];
		if (Keys.isPressed(20480)) {
			switch (selected) {
			case 0:
				Stats.openRecord("KINGOFHADES_GAME", 1);
				Game.setScreen(31);
				break;
			case 1:
				Game.setScreen(25);
				break;
			case 2:
				// These entries record the menu as previous scene, then create and load the next
				// scene here before setScreen is called.
				Game.lastState = Game.currentScreen;
				Game.currentScreen = 9;
				this.next = SceneFactory.create((byte) 9);
				this.next.enter();
				Game.setScreen(9);
				break;
			case 3:
				Game.lastState = Game.currentScreen;
				Game.currentScreen = 21;
				this.next = SceneFactory.create((byte) 21);
				this.next.enter();
				Game.setScreen(21);
				break;
			case 4:
				Game.lastState = Game.currentScreen;
				Game.currentScreen = 8;
				this.next = SceneFactory.create((byte) 8);
				this.next.enter();
				Game.setScreen(8);
			}
		}
	}

	public final void exit() {
		this.background = null;
		ResourceRegistry.unloadUiResources(new int[] { 0 });
		Display.stop(0);
		Game.titleImage = null;
		MenuScene.sprite = null;
	}

	public final void enter() {
		this.background = GameUtils.loadImage("mainMenu");
		// Indices 0, 1, 2 and 5 share one title. Any other index leaves titleImage as it was, and
		// exit sets it to null, while render needs it non-null.
		switch (Game.languageIndex) {
		case 0:
			Game.titleImage = GameUtils.loadImage("en_240");
			break;
		case 1:
			Game.titleImage = GameUtils.loadImage("en_240");
			break;
		case 2:
			Game.titleImage = GameUtils.loadImage("en_240");
			break;
		case 3:
			Game.titleImage = GameUtils.loadImage("it_240");
			break;
		case 4:
			Game.titleImage = GameUtils.loadImage("sp_240");
			break;
		case 5:
			Game.titleImage = GameUtils.loadImage("en_240");
		}
		// The label count becomes the list range; render reads labels 0 to 4, so the text must
		// split into at least five parts.
		this.labels = GameUtils.splitByString(Localizer.getInstance().get("STR_MAIN_MENU"), "|");
		Game.menuItems = this.labels;
		Game.setListRange((byte) 5, (byte) this.labels.length);
		// Music 0 starts only when musicOn is set; exit stops it either way.
		if (Display.musicOn) {
			Display.start(0, -1);
		}
	}

	public final void render(Graphics graphics) {
		graphics.drawImage(this.background, 320, 180, 3);
		int titleHeight = Game.titleImage.getHeight();
		// Anchor 3 centres the image on the point, so y = height / 2 + 10 leaves its top edge 10
		// px below the screen top.
		graphics.drawImage(Game.titleImage, 320, titleHeight / 2 + 10, 3);
		Game.drawText(graphics, this.labels[0], 0, 370, 123, 20, 1, 30, false, 0, 1);
		Game.drawText(graphics, this.labels[1], 0, 370, 158, 20, 1, 30, false, 0, 1);
		Game.drawText(graphics, this.labels[2], 0, 370, 188, 20, 1, 30, false, 0, 1);
		Game.drawText(graphics, this.labels[3], 0, 370, 223, 20, 1, 30, false, 0, 1);
		Game.drawText(graphics, this.labels[4], 0, 370, 258, 20, 1, 30, false, 0, 1);
		// Swaps in the UI layers just for the cursor sprite, then puts the previous layers back so
		// later drawing is unaffected.
		Layer[] layers = SpriteLayers.current;
		SpriteLayers.current = ResourceRegistry.uiLayers;
		sprite.setPosition(cursorX, cursorY);
		Game.drawSprite(graphics, sprite);
		SpriteLayers.current = layers;
		Game.drawConfirmIcon(graphics);
	}
}
