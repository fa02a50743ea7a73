/*
 * Turns J2ME drawing calls into Android Canvas calls. It keeps its own translation, colour and
 * clip, adds the translation to every coordinate, and turns anchors into a top-left corner before
 * drawing. The clip lives in one saved Canvas level that setClip restores and saves again, so each
 * clip starts from the unclipped canvas. Manager resets one Graphics every frame;
 * Image.getGraphics makes a new one on each call.
 */
package com.game.Engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing on an Android Canvas. Anchors: HCENTER 1, LEFT 2, RIGHT 4, VCENTER 8, TOP 16,
 * BOTTOM 32; a missing horizontal bit means left, a missing vertical bit means top.
 */
public class Graphics {

    private static final int HCENTER = 1;
    private static final int RIGHT = 4;
    private static final int VCENTER = 8;
    private static final int BOTTOM = 32;

    private Canvas canvas;
    private int width, height;
    /**
     * The save level of the unclipped canvas, which setClip returns to before clipping.
     */
    private int saveCount;
    /**
     * Added to every coordinate; setClip uses the values in effect when it is called.
     */
    private int tx, ty;
    /**
     * RGB without alpha, as getColor returns it.
     */
    private int color;
    private Paint paint = new Paint();
    /**
     * drawRegion reuses these three on every call instead of making new ones.
     */
    private Matrix matrix = new Matrix();
    private Rect src = new Rect();
    private Rect dst = new Rect();

    Graphics(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        // DENSITY_NONE stops the Canvas from scaling bitmaps by screen density, so one image pixel
        // is one target pixel.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        // This save is the base level that setClip restores to.
        saveCount = canvas.save();
        // Bitmaps are sampled without smoothing.
        paint.setFilterBitmap(false);
        reset();
    }

    /**
     * Back to the state a new Graphics has: no translation, the whole target as clip, black, the
     * default font.
     */
    void reset() {
        tx = 0;
        ty = 0;
        // setClip adds tx and ty, so they are zeroed first and the clip covers the whole target.
        setClip(0, 0, width, height);
        setColor(0);
        // A null Manager.def_font leaves the Paint's text size as it was.
        setFont(Manager.def_font);
    }

    public void translate(int x, int y) {
        // Translation adds up: translate(5, 0) twice moves later drawing by 10.
        tx += x;
        ty += y;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    /**
     * Replaces the clip, it does not intersect it with the old one.
     */
    public void setClip(int x, int y, int w, int h) {
        // Returning to the base level drops the old clip; saving again gives the next setClip a
        // level to return to.
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();
        // The translation is applied now, so a later translate does not move this clip.
        canvas.clipRect(x + tx, y + ty, x + tx + w, y + ty + h);
    }

    public void setColor(int rgb) {
        // The alpha byte is dropped and the paint is fully opaque: 0x80FF0000 draws as opaque red.
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    public void setColor(int r, int g, int b) {
        // Each channel is masked to 8 bits, so setColor(256, 0, 0) gives black.
        setColor(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font f) {
        if (f != null) {
            paint.setTextSize(f.size);
        }
    }

    public void fillRect(int x, int y, int w, int h) {
        // Zero or negative sizes draw nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
    }

    /**
     * Outlines w+1 by h+1 pixels, as in J2ME.
     */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        // Four one-pixel fills give exact pixels: drawRect(0, 0, 2, 2) covers columns and rows 0
        // to 2.
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        // The half-pixel offset puts the hairline on pixel centres; the extra point sets the end
        // pixel, so both ends are drawn.
        canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
        canvas.drawPoint(x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.FILL);
        // Canvas takes corner radii and the arguments are diameters, hence the halving.
        canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), arcWidth / 2f,
                arcHeight / 2f, paint);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        // The half-pixel offset puts the hairline stroke on pixel centres.
        canvas.drawRoundRect(new RectF(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f,
                y + ty + h + 0.5f), arcWidth / 2f, arcHeight / 2f, paint);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        x = anchorX(x, img.getWidth(), anchor);
        y = anchorY(y, img.getHeight(), anchor);
        // The anchor uses the image's full size; the current colour does not tint the bitmap.
        canvas.drawBitmap(img.bitmap, x + tx, y + ty, paint);
    }

    /**
     * Draws ARGB pixels, row i starting at rgbData[offset + i * scanlength]; without processAlpha
     * they are opaque.
     */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
            int height, boolean processAlpha) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // scanlength may be larger than width, skipping the rest of each source row.
                pixels[i * width + j] = rgbData[offset + i * scanlength + j] | (processAlpha ? 0 : 0xFF000000);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Same density rule as the constructor, so the pixels are drawn one to one.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(bitmap, x + tx, y + ty, paint);
    }

    /**
     * Draws a w by h region of src with a J2ME Sprite transform (0 none, 1 mirror+rot180,
     * 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90; rotations clockwise).
     * The anchor applies to the transformed region.
     */
    public void drawRegion(Image img, int xSrc, int ySrc, int w, int h, int transform, int xDest,
            int yDest, int anchor) {
        // Maps (u, v) of the region to its place in the transformed box: x' = a*u + b*v + c,
        // y' = d*u + e*v + f.
        float a, b, c, d, e, f;
        // Transform 2 gives x' = w - u, so column 0 lands at the right edge; transform 5 gives x'
        // = h - v and y' = u, so the region's top-left goes to the box's top-right, a clockwise
        // quarter turn.
        switch (transform) {
            case 1:
                a = 1; b = 0; c = 0; d = 0; e = -1; f = h;
                break;
            case 2:
                a = -1; b = 0; c = w; d = 0; e = 1; f = 0;
                break;
            case 3:
                a = -1; b = 0; c = w; d = 0; e = -1; f = h;
                break;
            case 4:
                a = 0; b = 1; c = 0; d = 1; e = 0; f = 0;
                break;
            case 5:
                a = 0; b = -1; c = h; d = 1; e = 0; f = 0;
                break;
            case 6:
                a = 0; b = 1; c = 0; d = -1; e = 0; f = w;
                break;
            case 7:
                a = 0; b = -1; c = h; d = -1; e = 0; f = w;
                break;
            default:
                a = 1; b = 0; c = 0; d = 0; e = 1; f = 0;
                break;
        }
        // Transforms 4 to 7 have bit 4 set and swap the sides: a 10 by 20 region under transform 5
        // fills a 20 by 10 box.
        int bw = (transform & 4) != 0 ? h : w;
        int bh = (transform & 4) != 0 ? w : h;
        int x = anchorX(xDest, bw, anchor) + tx;
        int y = anchorY(yDest, bh, anchor) + ty;
        // The box position is folded into the terms c and f, so the matrix maps region pixel (u,
        // v) straight to canvas coordinates.
        matrix.setValues(new float[]{a, b, c + x, d, e, f + y, 0, 0, 1});
        src.set(xSrc, ySrc, xSrc + w, ySrc + h);
        // Drawing src into (0, 0, w, h) puts the region in its own (u, v) coordinates for the
        // matrix to map.
        dst.set(0, 0, w, h);
        // The nested save and restore keep the matrix from reaching later calls and leave the clip
        // level that setClip manages as it was.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(img.bitmap, src, dst, paint);
        canvas.restore();
    }

    /**
     * The anchor box of text is one font line high; TOP is its top, BOTTOM its bottom.
     */
    public void drawString(String s, int x, int y, int anchor) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        x = anchorX(x, (int) paint.measureText(s), anchor);
        y = anchorY(y, fm.descent - fm.ascent, anchor);
        paint.setStyle(Paint.Style.FILL);
        // ascent is negative and the baseline sits -ascent below the box top: TOP at y 10 with
        // ascent -12 draws the baseline at 22.
        canvas.drawText(s, x + tx, y + ty - fm.ascent, paint);
    }

    public void drawChar(char ch, int x, int y, int anchor) {
        drawString(String.valueOf(ch), x, y, anchor);
    }

    /**
     * The left edge of a box w wide that the anchor places at x.
     */
    public static int anchorX(int x, int w, int anchor) {
        // HCENTER wins when RIGHT is also set; w / 2 rounds down, so a 5-wide box centred at 10
        // starts at 8.
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        // VCENTER wins when BOTTOM is also set; h / 2 rounds down as in anchorX.
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }
}
