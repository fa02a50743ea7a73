/*
 * Static helpers used across the engine: translucent rects, digit strips, framed panels and
 * markers drawn through com.game.Engine.Graphics, rect hit tests, random ints, string splitting, a
 * recursive-descent evaluator for script and damage formulas, and inner readers for data files.
 * Graphics.setClip replaces the clip instead of narrowing it, so each helper that clips sets
 * Define.SCREEN_WIDTH by SCREEN_HEIGHT again when done. CMyFile and PngDecoder are inner, not
 * static, classes, so they are created through a ToolsManager instance.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Font;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.evvabex.Extend.Define;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Drawing, hit-test, random and parsing helpers shared by the engine. Drawing helpers that set the
 * clip leave it on the whole screen.
 */
public class ToolsManager
{
	public static int colorindex = 0;
	public static Image m_BoardImg = null;
	/**
	 * /system/100.png is a 3 x 3 grid of cells PANELBORDERINFO[0] wide and PANELBORDERINFO[1]
	 * high: the corner cells are the panel's corners, the middle cells of the outer rows and
	 * columns are repeated along its edges, and the centre cell is not used.
	 */
	public static final int[] PANELBORDERINFO = {4, 4};
	public static String smsNumber;
	public static String smsContent;
	/**
	 * One generator shared by every Rand call.
	 */
	private static Random m_Random = new Random();
	/**
	 * Binary operators grouped by precedence, loosest first; getExpression at level i handles row
	 * i and parses its operands at level i + 1, so later rows bind tighter.
	 */
	private static final String[][] OPERATORS = {
		{"||"}, {"&&"}, {"==", "!="}, {"<", ">", "<=", ">="}, {"+", "-"}, {"*", "/", "%"}
	};

	/**
	 * Fills the rect with rgb at opacity alpha / 255.
	 */
	public static void AlphaRect(Graphics g, int x, int y, int w, int h, int rgb, int alpha)
	{
		// One row of ARGB pixels is built once and drawn h times, one scanline per call.
		int[] line = new int[w];
		for (int i = 0; i < w; i++)
		{
			// rgb is taken as 0xRRGGBB; bits above the low 24 would be ORed into the alpha byte.
			line[i] = (alpha << 24) | rgb;
		}
		// The caller's clip is replaced, so the rect is limited only by the screen.
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		for (int i = 0; i < h; i++)
		{
			// processAlpha true keeps the alpha byte instead of forcing the pixels opaque.
			g.drawRGB(line, 0, w, x, y + i, w, 1, true);
		}
	}

	/**
	 * Draws num in decimal from a strip whose cell d, w by h at d * w, holds digit d. The anchor
	 * places the row of digits horizontally as Graphics does; y is its top.
	 */
	public static void DrawNumber(Graphics g, Image img, int num, int x, int y, int w, int h, int anchor)
	{
		String str = Integer.toString(num);
		// The whole string, str.length() * w wide, is anchored once and drawStrip lays the digits
		// from there: 305 with w 8 and HCENTER at x 100 starts at 88.
		drawStrip(g, img, str, Graphics.anchorX(x, str.length() * w, anchor), y, w, h);
	}

	/**
	 * The same layout with digit d taken from its own image img[d].
	 */
	public static void DrawNumber(Graphics g, Image[] img, int num, int x, int y, int w, int h, int anchor)
	{
		String str = Integer.toString(num);
		// Same anchoring as the strip version, over the full digit string.
		x = Graphics.anchorX(x, str.length() * w, anchor);
		for (int i = 0; i < str.length(); i++)
		{
			// The clip keeps each image to its w by h cell even when img[d] is larger.
			g.setClip(x + i * w, y, w, h);
			// Anchor 18 is LEFT | TOP (2 + 16), so x + i * w, y is the image's top-left corner.
			g.drawImage(img[str.charAt(i) - '0'], x + i * w, y, 18);
		}
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
	}

	/**
	 * Draws "cur/max" with its left edge at x; cell 10 of the strip is the separator.
	 */
	public static void DrawMinMaxNumber(Graphics g, Image img, int cur, int max, int x, int y, int w, int h)
	{
		// String concatenation builds the text: 35 and 120 give "35/120", six cells w wide.
		drawStrip(g, img, cur + "/" + max, x, y, w, h);
	}

	private static void drawStrip(Graphics g, Image img, String str, int x, int y, int w, int h)
	{
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Any character other than '/' is taken as a digit.
			int cell = c == '/' ? 10 : c - '0';
			g.setClip(x + i * w, y, w, h);
			// The strip is drawn shifted left by cell * w under a one-cell clip, so only that cell
			// shows: digit 7 in slot 2 with w 8 is drawn at x - 40, showing strip pixels 56 to 63
			// at x + 16.
			g.drawImage(img, x + (i - cell) * w, y, 18);
		}
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
	}

	/**
	 * Fills the panel with fillColor, then frames it with the pieces of boardImg that info
	 * describes. The clip is left on the whole screen for the text drawn inside.
	 */
	public static void drawBorder(Graphics g, int x, int y, int w, int h, Image boardImg, int[] info, int fillColor)
	{
		// cw and ch are the size of one cell of the 3 x 3 grid in boardImg.
		int cw = info[0];
		int ch = info[1];
		// Clipping to the panel keeps the last edge tiles from drawing past it when w or h is not
		// a multiple of the cell size.
		g.setClip(x, y, w, h);
		g.setColor(fillColor);
		g.fillRect(x, y, w, h);
		// Top and bottom edges tile from one cell in from each corner, a cell at a time; the last
		// tile may run under the right corner.
		for (int i = x + cw; i < x + w - cw; i += cw)
		{
			// Source cell (cw, 0) is the top middle, (cw, 2 * ch) the bottom middle.
			g.drawRegion(boardImg, cw, 0, cw, ch, 0, i, y, 18);
			g.drawRegion(boardImg, cw, ch * 2, cw, ch, 0, i, y + h - ch, 18);
		}
		for (int i = y + ch; i < y + h - ch; i += ch)
		{
			// Source cell (0, ch) is the left middle, (2 * cw, ch) the right middle.
			g.drawRegion(boardImg, 0, ch, cw, ch, 0, x, i, 18);
			g.drawRegion(boardImg, cw * 2, ch, cw, ch, 0, x + w - cw, i, 18);
		}
		// Corners are drawn last so they cover any edge tile that ran into them.
		g.drawRegion(boardImg, 0, 0, cw, ch, 0, x, y, 18);
		g.drawRegion(boardImg, cw * 2, 0, cw, ch, 0, x + w - cw, y, 18);
		g.drawRegion(boardImg, 0, ch * 2, cw, ch, 0, x, y + h - ch, 18);
		g.drawRegion(boardImg, cw * 2, ch * 2, cw, ch, 0, x + w - cw, y + h - ch, 18);
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
	}

	/**
	 * The selection frame in the current colour, blinking with colorindex, which SysManager
	 * counts up once a frame.
	 */
	public static void drawrect(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		// colorindex & 4 is zero for counts 0 to 3, 8 to 11 and so on, so the frame shows for four
		// frames and hides for four.
		if ((colorindex & 4) == 0)
		{
			// Two nested outlines give a frame two pixels thick; each drawRect covers w + 1 by h +
			// 1.
			g.drawRect(x, y, w, h);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
		}
	}

	/**
	 * A solid arrow in the current colour with its point at (x, y), h high and w wide at its
	 * base: dir 2 points down (base above the point), any other dir points up.
	 */
	public static void fillTriangle(Graphics g, int x, int y, int w, int h, int dir)
	{
		for (int i = 0; i < h; i++)
		{
			// Row i is w * (i + 1) / h wide, growing from the point to w at the base: w 9 and h 3
			// give 3, 6 and 9. h of 0 or less draws nothing.
			int lw = w * (i + 1) / h;
			// x - lw / 2 centres odd widths exactly; an even width has one more pixel left of x
			// than right.
			g.fillRect(x - lw / 2, dir == 2 ? y - i : y + i, lw, 1);
		}
	}

	public static int stringWidth(String str)
	{
		return Font.stringWidth(str);
	}

	public static int charWidth(char c)
	{
		return Font.charWidth(c);
	}

	/**
	 * True when (px, py) lies in the rect, its right and bottom edges included.
	 */
	public static boolean isPointer(int px, int py, int x, int y, int w, int h)
	{
		// A rect at x 0 and w 10 accepts px from 0 to 10, eleven columns.
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

	/**
	 * True when the two rects overlap; rects that only touch do not.
	 */
	public static boolean InsertRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Strict comparisons: a rect at x 0, w 10 and one at x 10 share no column.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * True when the second rect lies wholly inside the first.
	 */
	public static boolean IncludeRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Equal rects count as included.
		return x2 >= x1 && y2 >= y1 && x2 + w2 <= x1 + w1 && y2 + h2 <= y1 + h1;
	}

	/**
	 * A random value from a to b, both included; a when b is not above a.
	 */
	public static int Rand(int a, int b)
	{
		if (b <= a)
		{
			return a;
		}
		// nextInt(b - a + 1) gives 0 to b - a, so Rand(3, 5) returns 3, 4 or 5.
		return a + m_Random.nextInt(b - a + 1);
	}

	/**
	 * Appends the pieces of src between the delimiters to vec; with skipEmpty the empty ones are
	 * left out.
	 */
	public static void getStringtoVec(String src, String delim, Vector vec, boolean skipEmpty)
	{
		int start = 0;
		while (true)
		{
			int end = src.indexOf(delim, start);
			// The last piece is whatever follows the final delimiter: "a,,b," gives "a", "", "b",
			// "" without skipEmpty and "a", "b" with it. An empty src gives one empty piece, or
			// none with skipEmpty.
			String str = end == -1 ? src.substring(start) : src.substring(start, end);
			if (!skipEmpty || str.length() > 0)
			{
				vec.addElement(str);
			}
			if (end == -1)
			{
				break;
			}
			// Searching resumes past the whole delimiter, so delimiters longer than one character
			// work.
			start = end + delim.length();
		}
	}

	/**
	 * Evaluates an integer expression given as one token per element (the words of the script
	 * text between spaces): numbers, + - * / % ( ), the comparisons == != < > <= >= (1 or 0),
	 * && || and the unary - and !, with C's precedence.
	 */
	public static int getMainExpression(Vector tokens)
	{
		// A one-element array lets every recursive call read and advance the same token position.
		int[] pos = {0};
		return getExpression(tokens, pos, 0);
	}

	private static int getExpression(Vector tokens, int[] pos, int level)
	{
		// Past the last operator row the operands are unary terms.
		if (level == OPERATORS.length)
		{
			return getUnary(tokens, pos);
		}
		// The left operand comes first, then a run of this row's operators is folded left to
		// right: "8 - 3 - 2" gives (8 - 3) - 2, which is 3.
		int value = getExpression(tokens, pos, level + 1);
		while (pos[0] < tokens.size())
		{
			String op = (String)tokens.elementAt(pos[0]);
			int i = 0;
			while (i < OPERATORS[level].length && !OPERATORS[level][i].equals(op))
			{
				i++;
			}
			// A token not in this row, such as a looser operator or ")", ends this level and
			// returns to the caller.
			if (i == OPERATORS[level].length)
			{
				break;
			}
			pos[0]++;
			// Both sides are evaluated before calculate runs, so && and || never skip their right
			// side; the right side is parsed one level tighter, so "1 + 2 * 3" gives 7.
			value = calculate(op, value, getExpression(tokens, pos, level + 1));
		}
		return value;
	}

	private static int getUnary(Vector tokens, int[] pos)
	{
		// Consumes one token; running out of tokens throws from elementAt.
		String str = (String)tokens.elementAt(pos[0]++);
		if (str.equals("-"))
		{
			// Unary operators recurse into getUnary, so they bind tighter than any binary one: "-
			// 2 * 3" is (-2) * 3.
			return -getUnary(tokens, pos);
		}
		if (str.equals("!"))
		{
			return getUnary(tokens, pos) == 0 ? 1 : 0;
		}
		if (str.equals("("))
		{
			// The contents of the parentheses restart at level 0; the increment after steps over
			// the token that closes them.
			int value = getExpression(tokens, pos, 0);
			pos[0]++;
			return value;
		}
		// Anything else must be a decimal integer; other text throws NumberFormatException.
		return Integer.parseInt(str);
	}

	private static int calculate(String op, int a, int b)
	{
		switch (op)
		{
		case "||":
			return a != 0 || b != 0 ? 1 : 0;
		case "&&":
			return a != 0 && b != 0 ? 1 : 0;
		case "==":
			return a == b ? 1 : 0;
		case "!=":
			return a != b ? 1 : 0;
		case "<":
			return a < b ? 1 : 0;
		case ">":
			return a > b ? 1 : 0;
		case "<=":
			return a <= b ? 1 : 0;
		case ">=":
			return a >= b ? 1 : 0;
		case "+":
			return a + b;
		case "-":
			return a - b;
		case "*":
			return a * b;
		case "/":
			// Integer division truncates toward zero: -7 / 2 is -3; a zero divisor throws
			// ArithmeticException.
			return a / b;
		default:
			// The remainder keeps the dividend's sign: -7 % 2 is -1.
			return a % b;
		}
	}

	/**
	 * A damage formula of /bin/magic.bin: an expression as getMainExpression takes it, written
	 * with spaces between the tokens, in which vN stands for values[N], e.g. "v1 - v4".
	 */
	public static int GetFormulaResult(String formula, int[] values)
	{
		Vector tokens = new Vector();
		// skipEmpty drops the empty pieces between repeated spaces.
		getStringtoVec(formula, " ", tokens, true);
		for (int i = 0; i < tokens.size(); i++)
		{
			String str = (String)tokens.elementAt(i);
			// Only tokens starting with 'v' are variables; the rest pass through as numbers or
			// operators. With values {0, 50, 0, 0, 20}, "v1 - v4" becomes "50", "-", "20" and
			// gives 30.
			if (str.charAt(0) == 'v')
			{
				// A negative value becomes one token such as "-5", which getUnary does not take
				// for the minus operator and parses with parseInt.
				tokens.setElementAt(Integer.toString(values[Integer.parseInt(str.substring(1))]), i);
			}
		}
		return getMainExpression(tokens);
	}

	/**
	 * Splits s into rows at outer and each row into fields at inner, keeping empty fields. A
	 * trailing outer adds no empty row.
	 */
	public static String[][] splitCommandString(String s, char outer, char inner)
	{
		Vector rows = new Vector();
		// Empty pieces are kept here so empty rows between two outer separators survive.
		getStringtoVec(s, String.valueOf(outer), rows, false);
		// Only the one last empty row is dropped: "a;b;;" gives rows "a", "b" and "". An empty s
		// gives no rows.
		if (((String)rows.lastElement()).length() == 0)
		{
			rows.removeElementAt(rows.size() - 1);
		}
		String[][] result = new String[rows.size()][];
		for (int i = 0; i < result.length; i++)
		{
			Vector fields = new Vector();
			// Fields keep their empties: "a,,b" gives three fields, the middle one "".
			getStringtoVec((String)rows.elementAt(i), String.valueOf(inner), fields, false);
			result[i] = new String[fields.size()];
			fields.copyInto(result[i]);
		}
		return result;
	}

	/**
	 * The billing codes stay encoded: nothing is decoded, so smsNumber and smsContent are left as
	 * they are.
	 */
	public static void Decode(String code)
	{
	}

	/**
	 * Reads a data file through Manager.getResourceAsStream, big-endian as DataInput does. Reads
	 * after a failed open or past the end return -1, 0, "" or null instead of throwing.
	 */
	public class CMyFile
	{
		private DataInputStream m_Stream = null;

		public boolean OpenFile(String name)
		{
			InputStream is = Manager.getResourceAsStream(name);
			if (is == null)
			{
				return false;
			}
			m_Stream = new DataInputStream(is);
			return true;
		}

		public byte readByte()
		{
			try
			{
				return m_Stream.readByte();
			}
			catch (Exception e)
			{
				// A stored byte of -1 reads the same as a failure.
				return -1;
			}
		}

		public short readShort()
		{
			try
			{
				return m_Stream.readShort();
			}
			catch (Exception e)
			{
				return -1;
			}
		}

		public int readInt()
		{
			try
			{
				return m_Stream.readInt();
			}
			catch (Exception e)
			{
				return -1;
			}
		}

		public String readUTF()
		{
			try
			{
				return m_Stream.readUTF();
			}
			catch (Exception e)
			{
				return "";
			}
		}

		public int read(byte[] buf, int len)
		{
			try
			{
				m_Stream.readFully(buf, 0, len);
				// readFully fills all len bytes or throws, so the result is len or 0, never a
				// partial count; bytes read before a short end stay in buf.
				return len;
			}
			catch (Exception e)
			{
				return 0;
			}
		}

		/**
		 * Format: a short n, then n shorts.
		 */
		public short[] readShortArray()
		{
			try
			{
				// A count of 0 gives an empty array; a negative count throws and so returns null,
				// like a failed read.
				short[] array = new short[m_Stream.readShort()];
				for (int i = 0; i < array.length; i++)
				{
					array[i] = m_Stream.readShort();
				}
				return array;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		/**
		 * Format: a short row count (0 gives null), then per row a short token count and that
		 * many UTF tokens, the first being the opcode such as "`20".
		 */
		public String[][] readCommandArray()
		{
			try
			{
				// A negative row count throws when the array is made and is caught, so it also
				// gives null.
				int rows = m_Stream.readShort();
				if (rows == 0)
				{
					return null;
				}
				String[][] command = new String[rows][];
				for (int i = 0; i < rows; i++)
				{
					// A row count of 0 tokens gives an empty row.
					command[i] = new String[m_Stream.readShort()];
					for (int j = 0; j < command[i].length; j++)
					{
						command[i][j] = m_Stream.readUTF();
					}
				}
				return command;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public void CloseFile()
		{
			try
			{
				// Close errors and a file that never opened are both ignored; m_Stream is cleared
				// either way, so later reads return their fallback values.
				m_Stream.close();
			}
			catch (Exception e)
			{
			}
			m_Stream = null;
		}
	}

	/**
	 * The decoder of image packs, which AniManager and Script fall back to when name + ".png" is
	 * missing. Every image is shipped as its own .png, so no pack is read: m_FileCount stays 0.
	 */
	public class PngDecoder
	{
		public int m_FileCount = 0;

		public void ProcessData(String name)
		{
			m_FileCount = 0;
		}

		public Image GenerateImage(int index)
		{
			return null;
		}
	}
}
