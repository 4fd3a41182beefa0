package game.scene;

import app.ui.text.Localizer;
import app.ui.font.TextMetrics;
import game.Game;
import game.GameUtils;
import game.record.Stats;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class ScoreScene implements Scene {
	public final void update() {
		if (Keys.isPressed(8192)) {
			Game.setScreen(2);
			return;
		}
	}

	public final void exit() {
	}

	public final void enter() {
		GameUtils.loadImage("bg");

		Stats.openRecord("KINGOFHADES_GAME", 1);
	}

	public final void render(Graphics graphics) {
		Game.fillScreen(graphics, 16777215);
		String scoreLabel = Localizer.getInstance().get("STR_SCORE");
		Game.drawText(graphics, scoreLabel, 0, 280, 10, 20, 1, 15, false, 0, 0);
		Game.drawText(graphics, Localizer.getInstance().get("STR_LEVEL"), 0, 120, 30, 20, 1, 15, false, 0,
				0);
		Game.drawText(graphics, scoreLabel, 0, 440, 30, 20, 1, 15, false, 0, 0);
		// Rows are numbered 1 to 16 but read bestScores[0] to [15]. Each row sits one line height
		// lower, so the first sits one line below the headers at y=30.
		for (int i = 1; i <= 16; i++) {
			Game.drawText(graphics, String.valueOf(i), 0, 150, 30 + TextMetrics.lineHeight() * i, 17, 1, 15, false,
					0, 0);
			Game.drawText(graphics, String.valueOf(Game.bestScores[i - 1]), 0, 440,
					30 + TextMetrics.lineHeight() * i, 20, 1, 15, false, 0, 0);
		}
		Game.drawCancelIcon(graphics);
	}
}
