/*
 * Runs posted tasks one at a time, in the order they are posted, on a single background thread
 * started when the class loads.
 */
package com.vivo.cardapk.musiccontrol;

import android.os.Handler;
import android.os.HandlerThread;

public class WidgetTaskThread {
    private static final HandlerThread sTaskThread = new HandlerThread("dream_music-task-loader");
    private static final Handler sTask;
    private static WidgetTaskThread mWidgetTaskThread;

    static {
        sTaskThread.start();
        sTask = new Handler(sTaskThread.getLooper());
    }

    private WidgetTaskThread() {
    }

    /**
     * Instances hold no state, so every instance posts to the same static handler.
     */
    public static WidgetTaskThread getWidgetTaskThread() {
        if (mWidgetTaskThread == null) {
            mWidgetTaskThread = new WidgetTaskThread();
        }
        return mWidgetTaskThread;
    }

    public boolean postTask(Runnable task) {
        return sTask.post(task);
    }

    public boolean postTaskDelayed(Runnable task, long delayMillis) {
        return sTask.postDelayed(task, delayMillis);
    }

    /**
     * Drops pending posts of this exact Runnable; a task that is already running is not stopped.
     */
    public void removeTask(Runnable task) {
        sTask.removeCallbacks(task);
    }
}
