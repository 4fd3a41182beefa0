/*
 * Splits text at '|' into parts, wraps each part's words into lines that fit the bounds width, and
 * optionally groups lines into pages by bounds height. setText builds lines, lastLineIndex,
 * pageCount and linesPerPage; paint draws all lines or one page; handleInput turns pages. Bounds
 * and the paged setting must be in place before setText, because both are read there.
 */
package app.ui.widget;

import app.ui.font.TextMetrics;
import game.Game;
import game.GameUtils;
import game.input.Keys;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Widget
{

	//basic information for the text contents
	private String text;
	/**
	 * Row slots from setText; a null entry ends the text.
	 */
	private String lines[];
	/**
	 * Counts lines produced by setText; paint draws no row past this index.
	 */
	private int lastLineIndex;
	private boolean paged = false;
	private boolean wrapped = false;
	private boolean scrolling = false;

	//pagination
	public int page = 0;
	public int pageCount = 0;

	/**
	 * Shared by all instances. It sizes the lines in setText, so setPaged must come before
	 * setText.
	 */
	private static int maxLines = 15;

	/**
	 * Number of lines that fit on the first page; paint uses it to size every page.
	 */
	private int linesPerPage;

	private TextMetrics font;

	private int spare = 0;

	private short flags = 0;
	private int selectedLine = -1;
	private int charIndex = 0;

	public WrappedText()
	{
		font = Game.textRenderer;
		lineHeight = 3;
		visible = true;
		selectedIndex = -1;

		lastLineIndex = 0;
	}

	/**
	 * Changes the shared line limit for every instance: 150 when paged, 15 otherwise.
	 */
	public final void setPaged(boolean value)
	{
		paged = value;
		if (paged)
			maxLines = 150;

		else
			maxLines = 15;
	}

	public final void setText(String value)
	{
		text = value;
		lines = null;

		if (lines == null)
			lines = new String[maxLines];

		String str = text;
		int i = 0, c = 0, partStart = 0;

		if (lines == null)
			lines = new String[maxLines];

		if (str != null)
		{
			int n = 0;
			int stackIndex = 0;
			// Each part ends at a character of its own, so there are at most str.length() parts.
			String parts[] = new String[str.length()];

			// split the text into parts at '|'
			for (i = 0; i < str.length(); i++)
			{
				// A part ends at each '|' and at the last character, which is kept: "ab|cd" gives
				// "ab" and "cd".
				if (str.charAt(i) == '|' || i == str.length() - 1)
				{
					if (i == str.length() - 1)
						c++;

					parts[stackIndex++] = str.substring(partStart, c);
					partStart = c + 1;
				}
				c++;
			}

			int space;
			int l = 0;
			int line = 0;

			// wrap the words of each part to the bounds width
			for (i = 0; i < parts.length; i++)
			{
				if (parts[i] == null)
					break;

				String[] words = GameUtils.splitWords(parts[i], ' ');

				if (words != null)
				{
					// Words stop once lines is full, so at most maxLines lines are kept.
					for (c = 0; c < words.length && line + 1 < lines.length; c++)
					{
						space = TextMetrics.width(words[c]);

						if (l + space > bounds.width)
						{
							if (lines[line + 1] == null)
								lines[++line] = words[c];
							else
								lines[++line] = lines[line] + words[c];

							lastLineIndex += 1;
							l = space;
						}

						else
						{
							if (lines[line] == null)
								lines[line] = words[c];
							else
								lines[line] = lines[line] + words[c];

							l += space;
						}
					}
					
					// Ending each part on its own line makes every '|' a forced line break.
					line += 1;
					lastLineIndex += 1;
					l = 0;
				}
			}

			if (paged)
			{
				int pageSize = 0;
				int pages = 1;
				boolean firstPageFull = false;
				int firstPageLines = 0;

				for (i = 0; i < lines.length; i++)
				{
					if (lines[i] == null)
						break;

					// A line that would overflow the height starts a new page: with height 100,
					// line height 30 and 7 lines, pages hold 3, 3 and 1 lines, so pageCount is 3
					// and linesPerPage is 3.
					if (pageSize + TextMetrics.lineHeight() > bounds.height)
					{
						firstPageFull = true;
						pageSize = 0;
						pages += 1;
						pageCount = pages;
					}

					pageSize += TextMetrics.lineHeight();

					if (!firstPageFull)
					{
						firstPageLines += 1;
						linesPerPage = firstPageLines;
					}
				}
				pageCount = pages;
				// Every setText in paged mode returns to the first page.
				page = 0;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (visible && text != null && text != "")
		{
			int cacheFontId = 0;

			// A selected index swaps in that font id for this draw; the previous id is restored at
			// the end.
			if (selectedIndex != -1)
			{
				cacheFontId = font.getFontId();
				font.setFontId(selectedIndex);
			}

			if (!paged)
			{
				for (int i = 0; i < lines.length; i += 1)
				{
					if (lines[i] == null || i > lastLineIndex)
						break;

					font.drawString(g, lines[i], bounds.left, (bounds.top + (TextMetrics.lineHeight() * i)), 0);
				}
			}

			else
			{
				int y = 0;
				for (int i = (page * (linesPerPage)); i < ((page * (linesPerPage)) + linesPerPage); i++)
				{
					if (i < lines.length && lines[i] != null && i <= lastLineIndex)
					{
						font.drawString(g, lines[i], bounds.left, (bounds.top + (TextMetrics.lineHeight() * y)), 0);
					}
					y += 1;
				}
			}

			if (selectedIndex != -1)
				font.setFontId(cacheFontId);
		}

	}

	/**
	 * Returns true when a key was consumed; outside paged mode it always returns false. Keys 1 and
	 * 2 are consumed without effect; key 4 steps back and wraps to the last page, and key 8 steps
	 * forward and wraps to page 0.
	 */
	public final boolean handleInput()
	{
		if (paged)
		{
			if (Keys.isPressed(1) || Keys.isPressed(2))
				return true;

			if (Keys.isPressed(4))
			{
				if (page - 1 < 0)
					page = pageCount - 1;
				else
					page -= 1;

				return true;
			}

			if (Keys.isPressed(8))
			{
				if (page + 1 >= pageCount)
					page = 0;
				else
					page += 1;

				return true;
			}
		}

		return false;
	}

}
