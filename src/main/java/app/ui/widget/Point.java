/*
 * Mutable integer coordinate pair whose fields callers read and write directly.
 */
package app.ui.widget;

public final class Point
{

	public int x = 0, y = 0;

	public Point()
	{

	}

	public Point(int x, int y)
	{

	}
}
