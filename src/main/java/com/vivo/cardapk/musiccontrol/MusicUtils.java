package com.vivo.cardapk.musiccontrol;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.vivo.cardapk.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Helpers the music controls share: starting the music app's service, turning drawables into
 * bitmaps, and finding the launcher Activity the card is shown in.
 */
public class MusicUtils {
    private static final String TAG = "IMusicCardApk";
    /**
     * Request code of the storage permission asked for before playback.
     */
    public static final int PERMISSION_STORAGE_WIDGET = 1;

    /**
     * Starts the service, logging instead of throwing when the system refuses it.
     */
    public static void startServiceSafety(Context context, Intent intent) {
        // Any exception from startService is swallowed, so callers cannot tell that the service
        // did not start.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startServiceSafety fail", e);
        }
    }

    /**
     * Returns the bitmap of a BitmapDrawable, or draws any other drawable at its intrinsic size
     * (1x1 at least). Returns null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable without a bitmap falls through and is drawn like any other drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The launcher Activity of the process the card runs in, read from the activity records of
     * the process's ActivityThread: the resumed one, else any. Null when none is found.
     */
    public static Activity getLauncherActivity() {
        try {
            ActivityThread thread = ActivityThread.currentActivityThread();
            // mActivities is not public API, so it is read by reflection. If the field is missing,
            // the lookup throws and the method returns null.
            Field activitiesField = ActivityThread.class.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            Activity found = null;
            for (Object record : activities.values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                // The first activity found is kept unless a resumed one follows. A resumed
                // activity replaces any earlier pick, and among several resumed ones the last one
                // seen wins.
                if (activity != null && (found == null || activity.isResumed())) {
                    found = activity;
                }
            }
            return found;
        } catch (Exception e) {
            LogUtils.e(TAG, "getLauncherActivity fail", e);
        }
        return null;
    }
}
