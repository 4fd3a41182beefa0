package game.scene;

import game.Game;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScene implements Scene {
	private int frames;
	private Image logo;

	public final void update() {
		this.frames++;
		// Switches away on the 31st update. enter and exit both zero the counter, so every visit
		// shows the logo for the same number of frames.
		if (this.frames > 30) {
			Game.setScreen(32);
		}
	}

	public final void exit() {
		this.logo = null;
		this.frames = 0;
	}

	public final void enter() {
		this.frames = 0;
		this.logo = GameUtils.loadImage("logo");
	}

	public final void render(Graphics graphics) {
		Game.fillScreen(graphics, 16777215);
		graphics.drawImage(this.logo, 320, 180, 3);
	}
}
