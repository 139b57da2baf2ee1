/*
 * Binds to a playback service in the com.android.bbkmusic package and exposes its
 * IMediaPlaybackService proxy in mService. startMusicService requests the binding, the connection
 * callback fills mService later, and stopMusicService unbinds and clears both fields.
 */
package com.vivo.cardapk.musiccontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.bbkmusic.IMediaPlaybackService;
import com.vivo.cardapk.utils.LogUtils;

public class MusicService {

    private final String tag = "MusicService";

    /**
     * Null until onServiceConnected runs, which happens after startMusicService has returned, and
     * null again after a disconnect, so check it before each use.
     */
    public IMediaPlaybackService mService;

    public boolean isBind = false;

    public void startMusicService(Context context) {
        LogUtils.i(tag, "startMusicService");
        LogUtils.i(tag, "start Bind -> isBind: " + isBind + " mService: " + mService);
        if (!isBind) {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic", "com.android.bbkmusic.MediaPlaybackService");
            // Flags 0 omit BIND_AUTO_CREATE, so this does not start the service; it connects only
            // while the service is running. A false return leaves isBind false, so a later call
            // tries again.
            isBind = context.bindService(intent, musicConnect, 0);
            LogUtils.i(tag, "end Bind -> isBind: " + isBind + " mService: " + mService);
        }
    }

    public void stopMusicService(Context context) {
        LogUtils.i(tag, "stopMusicService");
        if (isBind) {
            context.unbindService(musicConnect);
            mService = null;
            isBind = false;
        }
    }

    private ServiceConnection musicConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(tag, "Service Connected!");
            mService = IMediaPlaybackService.Stub.asInterface(service);
            isBind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.i(tag, "Service Disconnected!");
            // The binding stays until unbindService and reconnects when the service runs again,
            // so isBind stays true.
            mService = null;
        }
    };

    /**
     * Reports only that the bind request was accepted; it can be true while mService is still
     * null.
     */
    public boolean isServiceRunning() {
        if (isBind) {
            return true;
        }
        return false;
    }
}
