/*
 * Robolectric tests of ToolsManager's static helpers: random ranges, the token-based expression
 * evaluator and formulas over a value array, the CMyFile reader fed a hand-built asset package,
 * and number drawing onto a white image whose pixels are read back. Each glyph cell is painted in
 * its own colour, so any row of the result can be printed as the cells that landed on it.
 */
package com.evvabex.arpgengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsManagerTest {

	@Test
	public void randIncludesBothBounds() {
		boolean[] seen = new boolean[3];
		// With 300 draws, the chance that one of the three values never shows is at most 3 ×
		// (2/3)^300, far too small to fail by luck.
		for (int i = 0; i < 300; i++) {
			int r = ToolsManager.Rand(-1, 1);
			assertTrue(r >= -1 && r <= 1);
			seen[r + 1] = true;
		}
		assertArrayEquals(new boolean[] {true, true, true}, seen);
		// Equal bounds give that one value.
		assertEquals(7, ToolsManager.Rand(7, 7));
	}

	/**
	 * Splits the text on spaces into a token vector and evaluates it; the padded and doubled
	 * spaces in the inputs below must not change the result.
	 */
	private static int eval(String expression) {
		Vector tokens = new Vector();
		ToolsManager.getStringtoVec(expression, " ", tokens, true);
		return ToolsManager.getMainExpression(tokens);
	}

	@Test
	public void expressionsFollowPrecedence() {
		assertEquals(-12, eval(" -12 "));
		assertEquals(14, eval("2 + 3  * 4"));
		assertEquals(20, eval("( 2 + 3 ) * 4"));
		// Integer arithmetic: 17 / 5 is 3 and 7 % 4 is 3, so 3 - 3 + 2 = 2.
		assertEquals(2, eval("17 / 5 - 7 % 4 + 2"));
		// (1 + 1 == 2) && (3 >= 4) is 0, and || ! 0 turns it into 1: arithmetic first, then
		// comparisons, then logic.
		assertEquals(1, eval("1 + 1 == 2 && 3 >= 4 || ! 0"));
		assertEquals(0, eval("2 < 1 || 5 != 5"));
		// < binds tighter than ==: 0 == (1 < 2) is 0 == 1, which is 0, while reading left to right
		// would give 1.
		assertEquals(0, eval("0 == 1 < 2"));
		// vN names entry N of this array.
		int[] v = {0, 30, 0, 0, 8, 50, 7, 0, 0, 0};
		assertEquals(22, ToolsManager.GetFormulaResult("v1 - v4", v));
		// 7 + 30 * 50 / 100 - 8 = 7 + 15 - 8: the product comes before the division, whereas 50 /
		// 100 first would give 0 and a result of -1.
		assertEquals(14, ToolsManager.GetFormulaResult("v6 + v1 * v5 / 100 - v4", v));
	}

	@Test
	public void cmyFileReadsArrays() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A short array is a short count followed by that many shorts.
		out.writeShort(3);
		out.writeShort(1);
		out.writeShort(-2);
		out.writeShort(300);
		// A command array is a count of commands, each a string count and then its UTF strings;
		// the count of 0 written below reads back as null.
		out.writeShort(2);
		out.writeShort(2);
		out.writeUTF("`20");
		out.writeUTF("对话");
		out.writeShort(1);
		out.writeUTF("`0");
		out.writeShort(0);
		out.writeByte(-56);
		// An assets-only package holding 480320/t.bin, where Manager looks for "/t.bin".
		File apk = File.createTempFile("assets", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/480320/t.bin"));
			zip.write(bytes.toByteArray());
		}
		RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
		// Manager is made with the application whose assets now include the package.
		new Manager(RuntimeEnvironment.getApplication());

		ToolsManager.CMyFile file = new ToolsManager().new CMyFile();
		// A missing name just returns false.
		assertFalse(file.OpenFile("/none.bin"));
		assertTrue(file.OpenFile("/t.bin"));
		assertArrayEquals(new short[] {1, -2, 300}, file.readShortArray());
		assertArrayEquals(new String[][] {{"`20", "对话"}, {"`0"}}, file.readCommandArray());
		assertNull(file.readCommandArray());
		assertEquals(-56, file.readByte());
		// Reading past the end gives -1 rather than an exception.
		assertEquals(-1, file.readShort());
		file.CloseFile();
		apk.delete();
	}

	/**
	 * The blue channel is 10, 30, ... 210 by cell, and row() turns it back with (blue - 10) / 20.
	 */
	private static int color(int cell) {
		return 0xFF000000 | (cell * 20 + 10);
	}

	// One character per pixel of the row: the digit of the glyph cell drawn there, '/' for the
	// separator and '.' for the untouched white.
	private static String row(Bitmap bitmap, int y) {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			int p = bitmap.getPixel(x, y);
			int cell = ((p & 0xFF) - 10) / 20;
			s.append(p == 0xFFFFFFFF ? '.' : cell == 10 ? '/' : (char) ('0' + cell));
		}
		return s.toString();
	}

	@Test
	public void drawNumberPlacesDigits() throws Exception {
		// Glyph cells are 2 x 1 pixels, each of one colour.
		Image strip = Image.createImage(22, 1);
		Image[] digits = new Image[10];
		Graphics sg = strip.getGraphics();
		// Cells 0-9 are the digits and cell 10, at pixels 20-21, is the separator; the digits also
		// go into separate images for the array form.
		for (int d = 0; d <= 10; d++) {
			sg.setColor(color(d));
			sg.fillRect(d * 2, 0, 2, 1);
			if (d < 10) {
				digits[d] = Image.createImage(2, 1);
				Graphics dg = digits[d].getGraphics();
				dg.setColor(color(d));
				dg.fillRect(0, 0, 2, 1);
			}
		}
		Image target = Image.createImage(32, 5);
		Graphics g = target.getGraphics();
		// 305 with 2 x 1 cells at x 20 and anchor 20 is right-aligned: 3, 0 and 5 fill pixels 14
		// to 19.
		ToolsManager.DrawNumber(g, strip, 305, 20, 0, 2, 1, 20);
		// Anchor 17 centres the one digit on x 20, at pixels 19 and 20.
		ToolsManager.DrawNumber(g, strip, 7, 20, 1, 2, 1, 17);
		// The image-array form with anchor 18 starts 42 at x 20.
		ToolsManager.DrawNumber(g, digits, 42, 20, 2, 2, 1, 18);
		// This 1 x 1 clip would hide everything below, yet 9/10 still appears at x 20 and the
		// closing fill reaches x 31.
		g.setClip(0, 0, 1, 1);
		// Draws 9, the separator and then 10 from x 20 on row 3, giving 99, // and 1100.
		ToolsManager.DrawMinMaxNumber(g, strip, 9, 10, 20, 3, 2, 1);
		g.setColor(0);
		g.fillRect(0, 4, 32, 1);

		// The bitmap field can't be reached from this package, so it is read by reflection.
		Field field = Image.class.getDeclaredField("bitmap");
		field.setAccessible(true);
		Bitmap bitmap = (Bitmap) field.get(target);
		assertEquals("..............330055............", row(bitmap, 0));
		assertEquals("...................77...........", row(bitmap, 1));
		assertEquals("....................4422........", row(bitmap, 2));
		assertEquals("....................99//1100....", row(bitmap, 3));
		// The clip is left on the whole screen.
		assertEquals(0xFF000000, bitmap.getPixel(31, 4));
	}
}
