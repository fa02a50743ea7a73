/*
 * Measures text with one shared Paint whose size setDefault changes; setDefault also records that
 * size in Manager.def_font, which Graphics.reset applies to its own Paint.
 */
package com.game.Engine;

import android.graphics.Paint;

/**
 * The engine's one text font. Its metrics are static and follow the size that
 * Manager.setDefaultFontSize set last.
 */
public class Font {

    private static Paint paint = new Paint();

    int size;

    Font(int size) {
        this.size = size;
    }

    static void setDefault(int size) {
        // Every use of the static Paint locks it, so a size change never lands in the middle of a
        // measurement.
        synchronized (paint) {
            paint.setTextSize(size);
        }
        Manager.def_font = new Font(size);
    }

    public static int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    public static int stringWidth(String s) {
        synchronized (paint) {
            // measureText's float width is truncated: 23.7 becomes 23.
            return (int) paint.measureText(s);
        }
    }

    /**
     * The height of a text line, the box that Graphics anchors text to.
     */
    public static int getHeight() {
        synchronized (paint) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            return fm.descent - fm.ascent;
        }
    }
}
