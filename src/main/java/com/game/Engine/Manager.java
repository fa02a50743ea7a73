/*
 * Hosts the game on an Android SurfaceView. Each frame the active Framework paints into an
 * off-screen buffer, then the IInstance paints over it, and onDraw copies the viewport part of
 * that buffer, scaled, to the view. Touches are mapped back into buffer coordinates with the same
 * scale and viewport offset. Every call into the active screen, whether frame, key, touch or
 * lifecycle, holds the Manager's lock, so a screen never handles two at once. Each surface starts
 * its own Draw2DThread, which surfaceDestroyed and release stop.
 */
package com.game.Engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's view. A Draw2DThread calls Process and onDraw each frame; the active Framework paints
 * into the single buffer, which is scaled to the screen. Input and frames are serialized on this
 * object.
 */
public class Manager extends SurfaceView implements SurfaceHolder.Callback, Displayable {

    /**
     * The last Manager constructed; getResourceAsStream goes through it, so assets open only once
     * a Manager exists.
     */
    public static Manager manager;
    public static Midlet m_midp;
    /**
     * Set by Font.setDefault; while it is null, Graphics.reset keeps the Paint's text size.
     */
    public static Font def_font;
    /**
     * The screen size the game's assets are made for; they live under "480320/".
     */
    public static int SCREEN_ORGWIDTH = 480;
    public static int SCREEN_ORGHEIGHT = 320;

    public int ST_FPS = 20;
    public CSound m_sound = new CSound();

    IInstance m_instance;
    private EngineParams m_params;
    /**
     * Screens added with addUI; only release goes through this list, and changeActiveUI accepts
     * any screen.
     */
    private Vector<Framework> m_UIs = new Vector<Framework>();
    /**
     * Null until changeActiveUI; frames and input use it without a check, so a screen must be set
     * before the first frame or touch.
     */
    private Framework m_activeUI;
    private Draw2DThread m_thread;
    /**
     * Whether music was playing at hideNotify, so that showNotify resumes only what it stopped.
     */
    private boolean m_soundPaused = false;

    private Bitmap m_buffer;
    private Graphics m_bufferGraphics;
    /**
     * The region of the buffer copied to the view and added back to touch coordinates.
     */
    private int m_viewX, m_viewY, m_viewW, m_viewH;
    private float m_scaleX = 1, m_scaleY = 1;
    private Paint m_paint = new Paint();
    private Rect m_src = new Rect();
    private Rect m_dst = new Rect();

    public Manager(Context context) {
        // Stores itself in the static field and registers for the surface callbacks that start and
        // stop the draw thread.
        super(context);
        manager = this;
        getHolder().addCallback(this);
    }

    /**
     * Opens the asset SCREEN_ORGWIDTH + SCREEN_ORGHEIGHT + "/" + name (a leading "/" of name is
     * dropped); null when there is none.
     */
    public static InputStream getResourceAsStream(String name) {
        // An empty name throws from charAt.
        if (name.charAt(0) == '/') {
            name = name.substring(1);
        }
        try {
            // The empty string makes this concatenation rather than addition: 480 and 320 give
            // "480320/", not "800/".
            return manager.getContext().getAssets().open(SCREEN_ORGWIDTH + "" + SCREEN_ORGHEIGHT + "/" + name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Keeps the params and, when asked, has the launcher make a shortcut to params.entry once.
     */
    public void InitEngine(EngineParams params) {
        m_params = params;
        if ((params.property & EngineParams.EP_CREATE_SHORTCUTICON) != 0) {
            SharedPreferences pref = getContext().getSharedPreferences("engine", Context.MODE_PRIVATE);
            // The "shortcut" preference records that the broadcast was sent, so later launches
            // skip it.
            if (!pref.getBoolean("shortcut", false)) {
                Intent entry = new Intent(getContext(), params.entry);
                entry.setAction(Intent.ACTION_MAIN);
                entry.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                add.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getString(params.appname_id));
                add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, entry);
                add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(getContext(), params.appicon_id));
                add.putExtra("duplicate", false);
                getContext().sendBroadcast(add);
                pref.edit().putBoolean("shortcut", true).commit();
            }
        }
    }

    public void setSingleBufferOn(int width, int height) {
        // Must come before the first onDraw, which paints into m_bufferGraphics without a check.
        m_buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_bufferGraphics = new Graphics(new Canvas(m_buffer), width, height);
        // The viewport starts as the whole buffer; setViewPortSize can narrow it afterwards.
        m_viewW = width;
        m_viewH = height;
    }

    /**
     * Sets the frame rate a Draw2DThread started after this call runs at.
     */
    public void setFPS(int fps) {
        ST_FPS = fps;
    }

    public void setDefaultFontSize(int size) {
        Font.setDefault(size);
    }

    /**
     * The game is landscape, so the longer side of the display is its width.
     */
    public int getPhysicalResolutionWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public int getPhysicalResolutionHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The part of the buffer that is shown. The game passes false as the flag; nothing in it
     * shows what true would mean.
     */
    public void setViewPortSize(int width, int height, boolean flag) {
        m_viewW = width;
        m_viewH = height;
    }

    public void setViewPortPos(int x, int y) {
        m_viewX = x;
        m_viewY = y;
    }

    public void setScaleSize(float sx, float sy) {
        // Factors from buffer to view: a 480 by 320 viewport at 1.5 fills 720 by 480; toGameX and
        // toGameY divide by them.
        m_scaleX = sx;
        m_scaleY = sy;
    }

    /**
     * Smooths the buffer when it is scaled to the screen.
     */
    public void OptimizerBitmap(boolean on) {
        m_paint.setFilterBitmap(on);
    }

    public void addUI(Framework ui) {
        m_UIs.add(ui);
    }

    public synchronized void changeActiveUI(Framework ui) {
        // The old screen releases before the new one creates; passing the active screen again
        // releases and recreates it.
        if (m_activeUI != null) {
            m_activeUI.ReleaseResource();
        }
        m_activeUI = ui;
        ui.CreateResource();
    }

    public synchronized void Process() {
        m_activeUI.Process();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only painting into the buffer holds the lock; the scaled copy to the canvas runs outside
        // it.
        synchronized (this) {
            // reset clears the previous frame's translation, clip and colour before the screen
            // paints.
            m_bufferGraphics.reset();
            m_activeUI.paint(m_bufferGraphics);
            m_instance.paint(m_bufferGraphics);
        }
        // Black fills whatever part of the view the scaled viewport does not cover.
        canvas.drawColor(Color.BLACK);
        m_src.set(m_viewX, m_viewY, m_viewX + m_viewW, m_viewY + m_viewH);
        // Math.round takes fractional sizes to the nearest pixel: 480 at 1.5 gives 720.
        m_dst.set(0, 0, Math.round(m_viewW * m_scaleX), Math.round(m_viewH * m_scaleY));
        canvas.drawBitmap(m_buffer, m_src, m_dst, m_paint);
    }

    synchronized void keyPressed(int keyCode) {
        m_activeUI.keyPressed(keyCode);
    }

    synchronized void keyReleased(int keyCode) {
        m_activeUI.keyReleased(keyCode);
    }

    /**
     * Each pointer's multiTouch comes just before its pointer call, in game coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // getActionIndex names the pointer that went down or up; for moves every pointer is
        // reported instead.
        int i = event.getActionIndex();
        synchronized (this) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    m_activeUI.multiTouch(0, toGameX(event.getX(i)), toGameY(event.getY(i)), event.getPointerId(i));
                    m_activeUI.pointerPressed(toGameX(event.getX(i)), toGameY(event.getY(i)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                // A cancel is delivered as a release, so screens see every pressed pointer end.
                case MotionEvent.ACTION_CANCEL:
                    m_activeUI.multiTouch(1, toGameX(event.getX(i)), toGameY(event.getY(i)), event.getPointerId(i));
                    m_activeUI.pointerReleased(toGameX(event.getX(i)), toGameY(event.getY(i)));
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int p = 0; p < event.getPointerCount(); p++) {
                        m_activeUI.multiTouch(2, toGameX(event.getX(p)), toGameY(event.getY(p)), event.getPointerId(p));
                        // pointerDragged runs once per pointer, so a screen that handles only
                        // single touch sees drags from every finger.
                        m_activeUI.pointerDragged(toGameX(event.getX(p)), toGameY(event.getY(p)));
                    }
                    break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private int toGameX(float x) {
        // The inverse of the onDraw mapping, truncated: at scale 1.5 with m_viewX 0, a touch at
        // 300 maps to 200.
        return (int) (x / m_scaleX) + m_viewX;
    }

    private int toGameY(float y) {
        return (int) (y / m_scaleY) + m_viewY;
    }

    /**
     * Stops the frames and the music and tells the active screen.
     */
    synchronized void hideNotify() {
        if (m_thread != null) {
            m_thread.setRunning(false);
        }
        // isPlay is read before the stop, so the state to restore is kept.
        m_soundPaused = m_sound.isPlay();
        m_sound.stopSound();
        m_activeUI.hideNotify();
    }

    synchronized void showNotify() {
        if (m_thread != null) {
            m_thread.setRunning(true);
        }
        if (m_soundPaused) {
            // Cleared before the replay, so a second showNotify does not play it again.
            m_soundPaused = false;
            m_sound.rePlay();
        }
        m_activeUI.showNotify();
    }

    /**
     * Ends the frames and the sound and releases the screens and the game.
     */
    synchronized void release() {
        if (m_thread != null) {
            m_thread.stop();
        }
        m_sound.stopSound();
        // Every screen added with addUI is released, and then the game.
        for (int i = 0; i < m_UIs.size(); i++) {
            m_UIs.elementAt(i).ReleaseResource();
        }
        m_instance.Release(this);
    }

    /**
     * Every surface gets a Draw2DThread of its own.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread per surface, since a Java Thread cannot be started twice.
        m_thread = new Draw2DThread(holder, this);
        m_thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_thread.stop();
        // Clearing m_thread makes hideNotify, showNotify and release skip it until the next
        // surface is created.
        m_thread = null;
    }
}
