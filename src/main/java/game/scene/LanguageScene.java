/*
 * Shows Languages.names as a centred list with arrows around the current choice, moves that choice
 * through Game.moveCursor, and on confirm switches to screen 22.
 */
package game.scene;

import app.ui.font.TextMetrics;
import game.Game;
import game.text.Languages;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class LanguageScene implements Scene {
	public final void update() {
		if (Keys.isPressed(20480)) {
			Game.setScreen(22);
		}
		Game.languageIndex = Game.moveCursor(Game.languageIndex);
	}

	public final void exit() {
	}

	public final void enter() {
		Game.menuItems = Languages.names;
		Game.setListRange((byte) 6, (byte) Game.menuItems.length);
	}

	public final void render(Graphics graphics) {
		Game.fillScreen(graphics, 16777215);
		for (int i = 0; i < Languages.names.length; i++) {
			int x = 320 - TextMetrics.width(Languages.names[i]) / 2;
			// Rows are lineHeight + 10 apart and the list is centred on y 180: with six names and
			// line height 20, the first row is at 180 - 30 * 6 / 2 = 90.
			int y = 180 - (TextMetrics.lineHeight() + 10) * Languages.names.length / 2
					+ (TextMetrics.lineHeight() + 10) * i;
			Game.drawText(graphics, Languages.names[i], 0, x, y, 3, 1, 10, false, 0, 1);
		}
		// The arrows sit 20 px outside the selected name's edges, on the row given by the same
		// formula.
		int left = 320 - TextMetrics.width(Languages.names[Game.languageIndex]) / 2;
		int right = 320 + TextMetrics.width(Languages.names[Game.languageIndex]) / 2;
		int y = 180 - (TextMetrics.lineHeight() + 10) * Languages.names.length / 2
				+ (TextMetrics.lineHeight() + 10) * Game.languageIndex;

		Game.drawText(graphics, "<", 0, left - 20, y, 3, 1, 10, false, 0, 1);
		Game.drawText(graphics, ">", 0, right + 20, y, 3, 1, 10, false, 0, 1);
	}
}
