/*
 * Lazily created singleton that reads the ROM version, an overseas flag and the SDK level once,
 * when getInstance first builds it, and keeps them for later reads.
 */
package com.vivo.cardapk.musiccontrol;

import android.os.Build;
import android.os.SystemProperties;

import com.vivo.cardapk.utils.LogUtils;

public class DreamMusicConfig {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object; only
     * the first thread past the inner check constructs it.
     */
    public static volatile DreamMusicConfig mDreamMusicConfig = null;
    public String mRomVersion;
    private int mSDKVersion;

    private static final String TAG = "DreamMusicConfig";
    private boolean isOverseasVersion;

    public boolean isOverseasVersion() {
        return isOverseasVersion;
    }

    public static DreamMusicConfig getInstance() {
        if (mDreamMusicConfig == null) {
            synchronized (DreamMusicConfig.class) {
                if (mDreamMusicConfig == null) {
                    mDreamMusicConfig = new DreamMusicConfig();
                }
            }
        }
        return mDreamMusicConfig;
    }

    private DreamMusicConfig() {
        this.mRomVersion = SystemProperties.get("ro.vivo.rom.version", "unknown");
        // A missing property reads as "no"; only the exact string "yes" marks an overseas build,
        // so "YES" or "true" do not.
        String overseasFlag = SystemProperties.get("ro.vivo.product.overseas", "no");
        this.isOverseasVersion = "yes".equals(overseasFlag);
        try {
            this.mSDKVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException ex) {
            this.mSDKVersion = 0;
        }
        LogUtils.i(TAG, "mRomVsersion = " + this.mRomVersion);
    }

    public int getSDKVersionNumber() {
        return mSDKVersion;
    }

}
