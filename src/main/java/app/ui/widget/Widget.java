/*
 * Base with bounds, selection index, line height and visibility for widgets.
 */
package app.ui.widget;

public class Widget
{

	public int selectedIndex = -1;
	public Rect bounds = new Rect(0, 0, 0, 0);
	public int lineHeight = 3;
	public boolean visible = true;

	public Widget()
	{

	}
}
