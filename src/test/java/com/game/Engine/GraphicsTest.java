/*
 * Pixel tests of the engine's Graphics on 20 x 20 images, which start white: image anchors,
 * setClip replacing the clip, and drawRegion's transforms. Each case draws red (and blue) into a
 * fresh target and reads pixels straight from its bitmap.
 */
package com.game.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    /**
     * Opaque ARGB values: setColor takes plain RGB, and the drawn pixels read back with full
     * alpha.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /**
     * Replaced with a fresh image for each case of the table tests.
     */
    private Image target = Image.createImage(20, 20);

    private static Image block(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, w, h);
        return img;
    }

    private int pixel(int x, int y) {
        return target.bitmap.getPixel(x, y);
    }

    /** Red exactly on the w by h box at (x, y). */
    private void assertBox(String what, int x, int y, int w, int h) {
        // Two opposite corners must be red and the four pixels just past them white; x and y must
        // be at least 1 so that x - 1 and y - 1 stay on the image.
        assertEquals(what, RED, pixel(x, y));
        assertEquals(what, RED, pixel(x + w - 1, y + h - 1));
        assertEquals(what, WHITE, pixel(x - 1, y));
        assertEquals(what, WHITE, pixel(x, y - 1));
        assertEquals(what, WHITE, pixel(x + w, y + h - 1));
        assertEquals(what, WHITE, pixel(x + w - 1, y + h));
    }

    @Test
    public void anchorsPlaceTheBox() {
        // anchor, left, top of a 4x2 image anchored at (10, 10)
        int[][] cases = {{18, 10, 10}, {20, 6, 10}, {17, 8, 10}, {9, 8, 9}, {33, 8, 8}, {34, 10, 8}};
        // From the table: anchor 20 gives left 6, so the 4-wide box ends at x 9, just left of 10;
        // anchor 9 centres both ways, giving left 10 - 2 and top 10 - 1.
        for (int[] c : cases) {
            target = Image.createImage(20, 20);
            target.getGraphics().drawImage(block(4, 2), 10, 10, c[0]);
            assertBox("anchor " + c[0], c[1], c[2], 4, 2);
        }
    }

    @Test
    public void setClipReplacesTheClip() {
        Graphics g = target.getGraphics();
        g.setColor(0xFF0000);
        // The second call replaces the first; if clips were intersected, 0-5 and 10-15 would leave
        // nothing drawable.
        g.setClip(0, 0, 5, 5);
        g.setClip(10, 10, 5, 5);
        g.fillRect(0, 0, 20, 20);
        // A zero-width clip makes the next fill draw nothing.
        g.setClip(0, 0, 0, 20);
        g.fillRect(0, 0, 20, 20);
        assertBox("clip", 10, 10, 5, 5);
        // This pixel is inside the first clip but not the second, so it stays white.
        assertEquals(WHITE, pixel(2, 2));
    }

    @Test
    public void drawRegionTransforms() {
        // Source pixels: 0 white, 1 red, 2 blue.
        Image src = Image.createImage(3, 1);
        Graphics sg = src.getGraphics();
        sg.setColor(0xFF0000);
        sg.fillRect(1, 0, 1, 1);
        sg.setColor(0x0000FF);
        sg.fillRect(2, 0, 1, 1);
        // region = pixels 1 (red) and 2 (blue): transform, red x, y, blue x, y
        int[][] cases = {{0, 0, 0, 1, 0}, {2, 1, 0, 0, 0}, {5, 0, 0, 0, 1}, {6, 0, 1, 0, 0}};
        for (int[] c : cases) {
            target = Image.createImage(20, 20);
            // Anchor 18 pins the region's top-left at (5, 5); transform 2 mirrors it, while 5 and
            // 6 stand it up in one column in opposite orders.
            target.getGraphics().drawRegion(src, 1, 0, 2, 1, c[0], 5, 5, 18);
            assertEquals("transform " + c[0], RED, pixel(5 + c[1], 5 + c[2]));
            assertEquals("transform " + c[0], BLUE, pixel(5 + c[3], 5 + c[4]));
        }
    }
}
