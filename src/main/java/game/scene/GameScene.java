package game.scene;

import app.ui.widget.ResourceRegistry;
import app.ui.graphics.Layer;
import app.ui.graphics.sprite.Sprite;
import app.ui.graphics.sprite.SpriteLayers;
import game.Game;
import game.GameUtils;
import game.record.Stats;
import game.fx.Backdrop;
import game.fx.Effects;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Scene {
	private Image background;

	private Sprite sprite;

	private Backdrop backdrop;

	public final void update() {
		// At level 15 or above, confirming ends the run and saves the record. Below that, level
		// advances when lastLevel is 16 or more, or when lastLevel has not passed level, in which case
		// lastLevel rises too.
		if (Keys.isPressed(20480)) {
			if (Game.currentLevel < 15) {
				if (Game.lastLevel >= 16) {
					Game.currentLevel++;
				} else if (Game.lastLevel <= Game.currentLevel) {
					Game.lastLevel++;
					Game.currentLevel++;
				}
				Game.setScreen(31);
			} else {
				Game.setScreen(6);
				Stats.saveRecord("KINGOFHADES_GAME", 1);
			}
		}
	}

	public final void exit() {
		Game.bestScoreIcon = null;
		this.background = null;
		this.sprite = null;
		Game.prevScore = 0;
		ResourceRegistry.unloadUiResources(new int[] { 1 });
	}

	public final void enter() {
		this.backdrop = new Backdrop(10);
		this.backdrop.init(0, 0, true);

		this.background = GameUtils.loadImage("bg");

		ResourceRegistry.loadUiResources(new int[] { 1 });
		// Tile set 1 is read only after loadUiResources has loaded set 1, so these two calls must
		// keep this order.
		this.sprite = new Sprite(ResourceRegistry.tileSets[1]);
		this.sprite.setPosition(320, 180);

		Effects.startWipe(0, 0, 640, 360, 16, false);
		Effects.setWipe((byte) 0);
		Game.recordScore();

		Game.bestScoreIcon = GameUtils.loadImage("bestscore");
	}

	public final void render(Graphics graphics) {
		graphics.drawImage(this.background, 320, 180, 3);

		// draw the sprite with the registry's animations, then restore the shared layers
		Layer[] savedLayers = SpriteLayers.current;
		SpriteLayers.current = ResourceRegistry.uiLayers;
		this.sprite.draw(graphics);
		SpriteLayers.current = savedLayers;

		int iconW = Game.hpImage.getWidth();
		int iconH = Game.hpImage.getHeight();
		short hp = Game.mainHero.vars[1];
		short maxHp = Game.mainHero.vars[2];
		Game.drawText(graphics, String.valueOf(Game.score), 0, 380, 38, 20, 1, 15, false, 0, 0);
		Game.drawText(graphics, String.valueOf(Game.timeLeft), 0, 380, 88, 20, 1, 15, false, 0, 0);
		Game.drawText(graphics, String.valueOf(Game.prevScore), 0, 380, 201, 20, 1, 15, false, 0, 0);
		// update keeps level at 15 or below, so bestScores needs at least 16 entries.
		Game.drawText(graphics, String.valueOf(Game.bestScores[Game.currentLevel]), 0, 380, 258, 20, 1, 15, false, 0, 0);

		graphics.drawImage(Game.scoreIcon, 260, 38, 20);
		graphics.drawImage(Game.hpTileImage, 260, 137, 20);
		graphics.drawImage(Game.timeIcon, 260, 88, 20);
		graphics.drawImage(Game.scoreIcon, 260, 201, 20);
		graphics.drawImage(Game.bestScoreIcon, 260, 254, 20);

		// Scales the clip width by vars[1]/vars[2], multiplying first so integer division
		// keeps precision: width 100 with 3 and 4 shows 75 px. vars[2] must be nonzero.
		graphics.setClip(380, 139, iconW * hp / maxHp, iconH);
		graphics.drawImage(Game.hpImage, 380, 139, 20);
		// Restores the full-screen clip so the confirm icon, backdrop and transitions drawn next are
		// not cut to the hpImage.
		graphics.setClip(0, 0, 640, 360);

		Game.drawConfirmIcon(graphics);

		Backdrop.draw(graphics);

		Effects.drawTransitions(graphics);
	}
}
