/*
 * Wraps text to fit a box and draws the window of lines that starts at firstLine, with an optional
 * scroll bar. setScrollableText fixes the box, the wrapped lines and how many lines fit. Draw and
 * the scroll, key and pointer handlers only read those values or move firstLine.
 */
package com.game.smsones;

import com.game.Engine.Font;
import com.game.Engine.Graphics;

import java.util.Vector;

public class CStaticText {
	private static final int BAR_W = 6;

	private int margin;
	private String lines[] = new String[0];
	private int left, top, width, height;
	private int lineSpace, color, alignment;
	private boolean scrollBar;
	private int firstLine, visibleLines;

	public CStaticText() {
		this(0);
	}

	// n insets the text by n pixels on every side of the box it is given
	public CStaticText(int n) {
		margin = n;
	}

	/**
	 * Alignment bits: 1 centres each line, 2 keeps it at left, 8 centres the lines vertically.
	 * A '\n' or a written "\n" breaks a line; null text shows nothing. The scroll bar, when asked
	 * for, appears only if the text is longer than the box.
	 */
	public void setScrollableText(String text, int _left, int _top, int _width, int _height, int _lineSpace, int _color, int _alignment, boolean _scrollBar) {
		left = _left + margin;
		top = _top + margin;
		width = _width - margin * 2;
		height = _height - margin * 2;
		lineSpace = _lineSpace;
		color = _color;
		alignment = _alignment;
		firstLine = 0;
		// Height 100, font height 14 and lineSpace 6 give 100 / 20 = 5 visible lines.
		visibleLines = height / (Font.getHeight() + lineSpace);
		lines = wrap(text, width);
		// The text is first wrapped at full width to decide on the bar, then wrapped again
		// narrower to leave room for it.
		scrollBar = _scrollBar && lines.length > visibleLines;
		if (scrollBar)
			lines = wrap(text, width - BAR_W - 2);
	}

	private static String[] wrap(String text, int w) {
		Vector v = new Vector();
		if (text != null) {
			int start = 0, lw = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n' || (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n')) {
					v.addElement(text.substring(start, i));
					if (c == '\\')
						i++;
					start = i + 1;
					lw = 0;
					continue;
				}
				int cw = Font.charWidth(c);
				// A character wider than the limit still gets a line of its own, since i > start
				// forbids an empty line.
				if (lw + cw > w && i > start) {
					v.addElement(text.substring(start, i));
					start = i;
					lw = 0;
				}
				lw += cw;
			}
			// A trailing break adds no empty last line, and empty or null text yields no lines.
			if (start < text.length())
				v.addElement(text.substring(start));
		}
		String r[] = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public void draw(Graphics g) {
		int lh = Font.getHeight() + lineSpace;
		int n = Math.min(visibleLines, lines.length - firstLine);
		int tw = scrollBar ? width - BAR_W - 2 : width;
		int y = top;
		if ((alignment & 8) != 0)
			y += (height - n * lh + lineSpace) / 2;
		g.setColor(color);
		for (int i = 0; i < n; i++) {
			String s = lines[firstLine + i];
			int x = left;
			if ((alignment & 1) != 0)
				x += (tw - Font.stringWidth(s)) / 2;
			g.drawString(s, x, y + i * lh, 18);
		}
		if (scrollBar) {
			int bx = left + width - BAR_W;
			g.drawRect(bx, top, BAR_W - 1, height - 1);
			// With 20 lines, 5 visible, firstLine 5 and height 100, the slider starts 25 pixels
			// down and is 25 tall; lines.length is never 0 here, because the bar needs more lines
			// than fit.
			g.fillRect(bx, top + height * firstLine / lines.length, BAR_W, height * visibleLines / lines.length);
		}
	}

	public boolean isBottom() {
		return firstLine + visibleLines >= lines.length;
	}

	private void scroll(int n) {
		// The value is clamped to 0..lines.length - visibleLines, and to 0 when all the lines fit.
		firstLine = Math.max(0, Math.min(firstLine + n, lines.length - visibleLines));
	}

	public void nextPage() {
		scroll(visibleLines);
	}

	// 19 up, 20 down a line; 23 a page on
	public void keyPressed(int key) {
		switch (key) {
		case 19:
			scroll(-1);
			break;
		case 20:
			scroll(1);
			break;
		case 23:
			nextPage();
			break;
		default:
			break;
		}
	}

	// A tap on the scroll bar above the slider goes a page back, below its top a page on.
	public void pointerPressed(int x, int y) {
		if (!scrollBar || x < left + width - BAR_W || x > left + width || y < top || y > top + height)
			return;
		if (y < top + height * firstLine / lines.length)
			scroll(-visibleLines);
		else
			nextPage();
	}
}
