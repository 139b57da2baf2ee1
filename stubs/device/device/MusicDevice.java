package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Stand-in for the device the card runs on, under Robolectric: installs the music app stand-in
 * (the APK aapt built, named by the system property music.apk) and the card host's package into
 * the package manager, gives the host process its phone state permission and the device an
 * IMEI, registers the media store, and mounts the primary storage.
 */
public final class MusicDevice {
    public static final String MUSIC_PACKAGE = "com.android.bbkmusic";
    public static final String HOST_PACKAGE = "com.vivo.hiboard";
    public static final String IMEI = "864555030012345";

    private MusicDevice() {
    }

    /** Installs everything, with the music app's own version name. */
    public static void install() {
        install(null);
    }

    /** Installs everything; a non-null musicVersionName replaces the music app's version name. */
    public static void install(String musicVersionName) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        String apk = System.getProperty("music.apk", "target/music/bbkmusic.apk");
        PackageInfo music = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
        if (music == null) {
            throw new IllegalStateException("cannot read the music app stand-in " + apk);
        }
        if (musicVersionName != null) {
            music.versionName = musicVersionName;
        }
        music.applicationInfo.sourceDir = apk;
        music.applicationInfo.publicSourceDir = apk;
        music.applicationInfo.dataDir = context.getDir(MUSIC_PACKAGE, Context.MODE_PRIVATE).getPath();
        shadowOf(pm).installPackage(music);

        PackageInfo host = new PackageInfo();
        host.packageName = HOST_PACKAGE;
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = HOST_PACKAGE;
        host.applicationInfo.metaData = new Bundle();
        host.applicationInfo.metaData.putBoolean("vivo.hiboard.new.version", true);
        shadowOf(pm).installPackage(host);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setImei(IMEI);

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        StorageManager storage = context.getSystemService(StorageManager.class);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    }

    /**
     * Runs the main looper, as the device's main thread does, until the condition holds or
     * the time runs out; returns the condition's last value.
     */
    public static boolean runMainLooperUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }
}
