/*
 * Maps touches to game key bits and draws an on-screen pad and fire buttons. The constructor loads
 * button images and derives every hit area from their sizes. Each update reads the shared touch
 * point and held/dragged flags, picks at most one area, and calls press, which clears all touch
 * key bits before setting one. Boolean flags record which key this class set, so a release clears
 * only those and paint draws only the matching highlight. Update and paint both branch on
 * Game.screenId, so they must see the same screen value.
 */
package app.ui.widget;

import game.Game;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchControls
{

	// Screen areas that react to touch
	private Rect padArea, fireArea, menuLeftArea, menuRightArea, altFireArea;
	/**
	 * Six pad cells. The constructor fills them, and update tests them in a fixed order so that a
	 * touch resolves to one direction.
	 */
	private Rect zones[];

	/**
	 * Six outline vertices around the pad. The constructor fills them from padArea, so they follow
	 * the pad image size.
	 */
	private static Point points[] = new Point[6];

	/**
	 * Touch state that update reads but never sets; while held or dragged is true, each update
	 * call counts it and tests touchPoint.
	 */
	public static boolean held = false;
	public static boolean dragged = false;

	
	/**
	 * Static, so every instance shares one touch position; each constructor call replaces all
	 * three objects.
	 */
	public static Point origin, touchPoint, tmpPoint;

	/**
	 * Each flag is true only after press marked that direction, so a release clears only the bits
	 * this class set.
	 */
	private boolean upPressed = false;
	private boolean downPressed = false;
	private boolean rightPressed = false;
	private boolean leftPressed = false;
	private boolean upRightPressed = false;
	private boolean upLeftPressed = false;

	private boolean firePressed = false;

	private Image padImage;
	private Image upImage;
	private Image downImage;
	private Image rightImage;
	private Image leftImage;
	private Image upRightImage;
	private Image upLeftImage;
	private Image fireButtonImage;
	private Image altFireButtonImage;
	private Image altButtonImage;

	/**
	 * Frame counts that only grow while held or dragged is true; this code never resets them.
	 */
	public static int heldTicks = 0;
	public static int dragTicks = 0;

	/**
	 * Incremented on every update call, whatever the screen or touch state.
	 */
	public static int ticks = 0;

	/**
	 * Image loads must succeed before the areas are built, because each area size comes from
	 * getWidth/getHeight.
	 */
	public TouchControls()
	{

		touchPoint = new Point(0, 0);
		tmpPoint = new Point(0, 0);
		origin = new Point(0, 0);

		padImage = GameUtils.loadImage("arrow_btn");
		fireButtonImage = GameUtils.loadImage("button1");
		altFireButtonImage = GameUtils.loadImage("button4");
		altButtonImage = GameUtils.loadImage("button2");
		upImage = GameUtils.loadImage("arrow_btn_up");
		downImage = GameUtils.loadImage("arrow_btn_down");
		leftImage = GameUtils.loadImage("arrow_btn_left");
		rightImage = GameUtils.loadImage("arrow_btn_right");
		upRightImage = GameUtils.loadImage("arrow_btn_rightup");
		upLeftImage = GameUtils.loadImage("arrow_btn_leftup");

		padArea = new Rect(15, 168, padImage.getWidth(), padImage.getHeight());
		fireArea = new Rect(500, 218, fireButtonImage.getWidth(), fireButtonImage.getHeight());
		// Sits half a button to the right of the fire button and directly below it; with a 100x60
		// image this gives left 550, top 278, size 100x60.
		altFireArea = new Rect(500 + (fireButtonImage.getWidth() >> 1), 218 + fireButtonImage.getHeight(), fireButtonImage.getWidth(), fireButtonImage.getHeight());

		for (int i = 0; i < points.length; i++)
			points[i] = new Point();

		// Vertices run from the left edge a fifth of the way down, across two top points a quarter
		// in from each side, to the right edge and the two bottom corners.
		points[0].x = padArea.left;
		points[0].y = padArea.top + (padArea.height / 5);
		points[1].x = padArea.left + (padArea.width >> 2);
		points[1].y = padArea.top;
		points[2].x = padArea.right - (padArea.width >> 2);
		points[2].y = padArea.top;
		points[3].x = padArea.right;
		points[3].y = padArea.top + (padArea.height / 5);
		points[4].x = padArea.right;
		points[4].y = padArea.bottom;
		points[5].x = padArea.left;
		points[5].y = padArea.bottom;

		// Both menu areas are 50x30 at y 330; the right one starts at x 600.
		menuLeftArea = new Rect(0, 330, 50, 30);
		menuRightArea = new Rect((800 - 200), 330, 50, 30);

		// Cells split the pad into thirds, except the middle row, which is split into halves. With
		// a 150x150 pad at (15,168), cells 0-2 start at x 15, 65 and 115; cell 3 spans x 15-90 and
		// cell 4 spans x 90-165; cell 5 starts at x 65 and y 268.
		zones = new Rect[6];
		zones[0] = new Rect(padArea.left, padArea.top, padArea.width / 3, padArea.height / 3);
		zones[1] = new Rect(padArea.left + (padArea.width / 3), padArea.top, padArea.width / 3, padArea.height / 3);
		zones[2] = new Rect(padArea.right - (padArea.width / 3), padArea.top, padArea.width / 3, padArea.height / 3);
		zones[3] = new Rect(padArea.left, padArea.top + (padArea.height / 3), padArea.width >> 1, padArea.height / 3);
		zones[4] = new Rect(padArea.right - (padArea.width >> 1), padArea.top + (padArea.height / 3), padArea.width >> 1, padArea.height / 3);
		zones[5] = new Rect(padArea.left + (padArea.width / 3), padArea.bottom - (padArea.height / 3), padArea.width / 3, padArea.height / 3);
	}

	// Turns the current touch point into key presses and releases while the game state is 4
	public final void update()
	{
		// These counters advance before the screen check, so they also count on other screens.
		ticks++;

		if (held)
			heldTicks++;

		if (dragged)
			dragTicks++;

		// On any other screen the method changes no key flags or pressed state.
		if (Game.screenId == 4)
		{
			if (held || dragged)
			{
				if (Game.screenId == 4)
				{
					// Menu keys go straight to Game.setKeyFlags and leave the pad and fire flags as
					// they are.
					if (menuLeftArea.contains(touchPoint))
					{
						Game.setKeyFlags(4096);
					}

					if (menuRightArea.contains(touchPoint))
					{
						Game.setKeyFlags(8192);
					}
				}

				// The fire area is tested first, so a touch inside it wins over every pad cell.
				if (fireArea.contains(touchPoint))
				{
					press(16384);
				}
				else
					if (altFireArea.contains(touchPoint) && Game.screenId != 4)
					{
						press(8192);
					}
					else
						if (zones[0].contains(touchPoint))
						{
							press(32);
						}
						else
							if (zones[1].contains(touchPoint))
							{
								press(1);
							}
							else
								if (zones[2].contains(touchPoint))
								{
									press(64);
								}
								else
									if (zones[4].contains(touchPoint))
									{
										press(8);
									}
									else
										if (zones[5].contains(touchPoint))
										{
											press(2);
										}
										else
											if (zones[3].contains(touchPoint))
											{
												press(4);
											}
											else
											{
												// A touch outside every tested area releases all
												// touch directions and fire, and clears bit 8192 as
												// well.
												upPressed = false;
												rightPressed = false;
												leftPressed = false;
												downPressed = false;
												upRightPressed = false;
												upLeftPressed = false;
												firePressed = false;

												Game.clearKeyFlags(32);
												Game.clearKeyFlags(64);
												Game.clearKeyFlags(1);
												Game.clearKeyFlags(8);
												Game.clearKeyFlags(4);
												Game.clearKeyFlags(2);
												Game.clearKeyFlags(16384);
												Game.clearKeyFlags(8192);
											}
			}

			else
			{
				// Once the touch ends, only flags marked as pressed are cleared, so key bits set
				// through other input stay set.
				if (upPressed)
				{
					Game.clearKeyFlags(1);
				}
				if (rightPressed)
				{
					Game.clearKeyFlags(8);
				}
				if (leftPressed)
				{
					Game.clearKeyFlags(4);
				}
				if (downPressed)
				{
					Game.clearKeyFlags(2);
				}
				if (upLeftPressed)
				{
					Game.clearKeyFlags(32);
				}
				if (upRightPressed)
				{
					Game.clearKeyFlags(64);
				}
				if (firePressed)
				{
					Game.clearKeyFlags(16384);
				}

				// Flags are reset after the clears, so the next release clears nothing that was
				// already released.
				firePressed = false;

				upPressed = false;
				rightPressed = false;
				leftPressed = false;
				downPressed = false;
				upRightPressed = false;
				upLeftPressed = false;
			}
		}
	}

	// Releases all touch keys, then marks and presses the given key bit
	private void press(int keyCode)
	{
		upPressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upRightPressed = false;
		upLeftPressed = false;

		firePressed = false;

		// All eight bits are cleared first, so at most one touch key stays set after the call.
		Game.clearKeyFlags(32);
		Game.clearKeyFlags(64);
		Game.clearKeyFlags(1);
		Game.clearKeyFlags(8);
		Game.clearKeyFlags(4);
		Game.clearKeyFlags(2);
		Game.clearKeyFlags(16384);
		Game.clearKeyFlags(8192);

		// Bit 8192 has no case, so it is set at the end but no flag records it, and paint draws no
		// highlight for it.
		switch (keyCode)
		{
			case 1:
			{
				upPressed = true;
				break;
			}
			case 32:
			{
				upLeftPressed = true;
				break;
			}

			case 64:
			{
				upRightPressed = true;
				break;
			}

			case 4:
			{
				leftPressed = true;
				break;
			}

			case 8:
			{
				rightPressed = true;
				break;
			}

			case 2:
			{
				downPressed = true;
				break;
			}

			case 16384:
			{
				firePressed = true;
				break;
			}

		}

		Game.setKeyFlags(keyCode);
	}

	/**
	 * Base images are drawn first so the pressed overlays cover them.
	 */
	public final void paint(Graphics g)
	{
		g.drawImage(padImage, padArea.left, padArea.top, 0);

		g.drawImage(fireButtonImage, fireArea.left, fireArea.top, 0);

		// The alt button is drawn only off screen 4, the same screen that update handles.
		if (Game.screenId != 4)
		{
			g.drawImage(altButtonImage, altFireArea.left, altFireArea.top, 0);
		}

		if (upLeftPressed)
			g.drawImage(upLeftImage, padArea.left, padArea.top, 0);

		// Anchored at its top-right corner so the overlay lines up with the pad's right edge
		// whatever its width.
		if (upRightPressed)
			g.drawImage(upRightImage, padArea.right, padArea.top, Graphics.TOP | Graphics.RIGHT);

		if (leftPressed)
			g.drawImage(leftImage, padArea.left, padArea.top + (padArea.height / 3), 0);

		if (upPressed)
			g.drawImage(upImage, padArea.left + (padArea.width / 3), padArea.top, 0);

		if (rightPressed)
			g.drawImage(rightImage, padArea.right - (padArea.width / 3), padArea.top + (padArea.height / 3), 0);

		if (downPressed)
			g.drawImage(downImage, padArea.left + (padArea.width / 3), padArea.bottom - (padArea.height / 3), 0);

		// Centred on the fire button: with area (500,218) and size 100x60 the centre is (550,248).
		if (firePressed)
			g.drawImage(altFireButtonImage, fireArea.left + (fireArea.width >> 1), fireArea.top + (fireArea.height >> 1), Graphics.VCENTER | Graphics.HCENTER);
	}

}
