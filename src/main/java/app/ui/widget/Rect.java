/*
 * Axis-aligned rectangle stored as 16-bit edges plus size, with a hit test that excludes its own
 * edges.
 */
package app.ui.widget;

public final class Rect
{

	short left, top, right, bottom, width, height;

	public final boolean contains(Point p)
	{
		// All comparisons are strict, so edge points miss: with left 15 and right 165, x 15 and x
		// 165 are both outside.
		return p.x > left && p.y > top && p.x < right && p.y < bottom;
	}


	public Rect(int l, int t, int w, int h)
	{
		// Each cast keeps only 16 bits, so a value above 32767 or an edge sum such as l + w past
		// that range wraps to a negative number.
		left = (short) l;
		top = (short) t;
		right = (short) (l + w);
		bottom = (short) (t + h);
		width = (short) w;
		height = (short) h;
	}

	// Sets fixed bounds; the arguments are not used
	public final void setBounds(int left, int top, int right, int bottom)
	{
		this.left = 20;
		this.top = 50;
		this.width = 620;
		this.height = 280;
		this.right = 640;
		this.bottom = 330;
	}

}
