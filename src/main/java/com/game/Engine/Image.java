/*
 * Wraps an Android Bitmap for the engine: createImage either decodes an asset opened through
 * Manager.getResourceAsStream or makes a blank mutable bitmap, and getGraphics returns a Graphics
 * that draws into it. Graphics reads the bitmap field directly when it draws an image.
 */
package com.game.Engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * A J2ME-style image over an Android Bitmap, always at its own pixel size.
 */
public class Image {

    Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
        // DENSITY_NONE keeps the Canvas from rescaling the bitmap by screen density when it is
        // drawn.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
    }

    /**
     * Decodes the resource name as Manager.getResourceAsStream opens it; throws IOException when
     * it is missing or is no image.
     */
    public static Image createImage(String name) throws IOException {
        InputStream in = Manager.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
        // decodeStream returns null instead of throwing for data it cannot decode.
        if (bitmap == null) {
            throw new IOException("not an image " + name);
        }
        return new Image(bitmap);
    }

    /**
     * A mutable image, white as in J2ME, to draw on through getGraphics().
     */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts transparent, so it is filled with opaque white.
        bitmap.eraseColor(0xFFFFFFFF);
        return new Image(bitmap);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Graphics getGraphics() {
        // Each call makes a new Graphics with fresh state, so translation and clip set on one are
        // not seen by the next.
        return new Graphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }
}
