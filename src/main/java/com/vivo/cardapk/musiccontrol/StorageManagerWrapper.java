/*
 * Calls getVolumePaths and getVolumeState on a storage manager object by reflection, and sorts
 * volume paths into storage types by substrings in the path. The constructor looks up both methods
 * once; later calls fall back to an empty array or MEDIA_REMOVED when the invoke fails.
 */
package com.vivo.cardapk.musiccontrol;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.lang.reflect.Method;

public class StorageManagerWrapper {

    public static final int STORAGE_U = 1;
    public static final int STORAGE_SD = 2;
    public static final int STORAGE_USB = 3;
    public static final int STORAGE_NO = 4;

    private Object mTarget;
    private Method sMethodGetVolumePaths;
    private Method sMethodGetVolumeState;

    public StorageManagerWrapper(Object target) {
        Class<? extends Object> clazz = target.getClass();
        try {
            mTarget = target;
            // getDeclaredMethod finds only methods declared on the target's own class, so a
            // missing method makes the constructor throw RuntimeException.
            sMethodGetVolumePaths = clazz.getDeclaredMethod("getVolumePaths");
            sMethodGetVolumeState = clazz.getDeclaredMethod("getVolumeState", String.class);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String[] getVolumePaths() {
        try {
            return (String[]) sMethodGetVolumePaths.invoke(mTarget);
        } catch (final Exception e) {
            return new String[0];
        }
    }

    public String getVolumeState(String diskPath) {
        try {
            return (String) sMethodGetVolumeState.invoke(mTarget, diskPath);
        } catch (final Exception e) {
            return Environment.MEDIA_REMOVED;
        }
    }

    /**
     * Returns the first volume path whose type matches, or null when none does; STORAGE_NO never
     * matches, because getStorageType never returns it.
     */
    public String getDiskPath(int diskType) {
        String diskPath = null;
        String[] diskPaths = getVolumePaths();
        for (String path : diskPaths) {
            if (getStorageType(path) == diskType) {
                diskPath = path;
                break;
            }
        }

        return diskPath;
    }

    @SuppressLint("SdCardPath")
    public int getStorageType(String path) {
        // Order matters: "/sdcard1" must be tested before "/sdcard", which it contains. For
        // example, "/storage/sdcard0/otg" gives STORAGE_U because the "/sdcard" test comes before
        // "/otg", and a path that matches nothing also counts as STORAGE_U.
        if (path.contains("/external_sd") || path.contains("/sdcard1")) {
            return STORAGE_SD;
        } else if (path.contains("/sdcard0") || path.contains("/sdcard")) {
            return STORAGE_U;
        } else if (path.contains("/otg")) {
            return STORAGE_USB;
        }

        return STORAGE_U;
    }
}
