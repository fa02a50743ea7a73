/*
 * Drives the render loop on a java.util.Timer rather than on a thread of its own. Each tick locks
 * the surface canvas, runs the panel's Process and then onDraw, and posts the frame. start and
 * stop create and cancel the timer, while setRunning only decides whether ticks draw. Frames are
 * counted to give a frames-per-second figure about once a second.
 */
package com.game.Engine;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Timer;
import java.util.TimerTask;

class Draw2DThread {

    private SurfaceHolder _surfaceHolder;
    private Manager _panel;
    private boolean _run = false;
    private long startTime = 0;
    private long m_nMemory = 0;

    private long m_nFPS = 0;
    private long m_nFrames = 0;
    private long m_nFPSTime = 0;


    public Draw2DThread(SurfaceHolder surfaceHolder, Manager panel) {
        _surfaceHolder = surfaceHolder;
        _panel = panel;
        _run = false;
    }

    public void setRunning(boolean run) {
        _run = run;
    }

    public boolean isRunning() {
        // Reports false whenever no timer exists, even if setRunning(true) was called.
        if (m_Timer == null)
            return false;
        return _run;
    }

    public int getFPS() {
        return (int) m_nFPS;
    }

    private Timer m_Timer;

    public void stop() {

        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = null;
        _run = false;
    }

    public void start() {

        stop();
        // schedule uses fixed-delay execution, so a slow frame pushes every later tick back rather
        // than bunching them.
        m_Timer = new Timer();
        // The period is computed with integer division, so an ST_FPS of 30 gives 33 ms. ST_FPS
        // must be between 1 and 1000, or scheduling throws. A TimerTask can be scheduled only
        // once, so each start schedules a new one that runs the frame task.
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                m_TimeTask.run();
            }
        }, 1, 1000 / _panel.ST_FPS);
        _run = true;
    }

    Canvas canvas = null;
    /**
     * Kept as a field and never scheduled itself, so it can be run by the task created in each
     * start. It runs on the timer's background thread.
     */
    TimerTask m_TimeTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Cleared first so the finally block never posts a canvas left from an earlier
                // tick when this one returns early.
                canvas = null;
                if (!_run || _surfaceHolder == null) {
                    return;
                }

                startTime = System.currentTimeMillis();

                canvas = _surfaceHolder.lockCanvas();
                if (canvas == null) {
                    return;
                }

                _panel.Process();
                _panel.onDraw(canvas);
                m_nFrames++;

                // Because m_nFPSTime starts at 0, the first frame sets the figure to 1. After
                // that, each window longer than 1000 ms stores its frame count; for example, 31
                // frames in 1010 ms gives 31.
                if (startTime - m_nFPSTime > 1000) {
                    m_nFPS = m_nFrames;
                    m_nFrames = 0;
                    m_nFPSTime = startTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    try {
                        _surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    };


}
