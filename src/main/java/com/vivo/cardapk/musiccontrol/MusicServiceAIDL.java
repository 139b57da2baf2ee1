/*
 * Binds to the com.android.bbkmusic.service.MusicService component and exposes its IMusicService
 * proxy in mService. startMusicService asks for the binding, the connection callback fills
 * mService later, and stopMusicService unbinds and resets both fields.
 */
package com.vivo.cardapk.musiccontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.bbkmusic.service.IMusicService;
import com.vivo.cardapk.utils.LogUtils;

public class MusicServiceAIDL {

    private final String tag = "MusicServiceAIDL";

    /**
     * Null until onServiceConnected runs, after startMusicService has returned, and null again
     * after a disconnect, so check it on each use.
     */
    public IMusicService mService;

    public boolean isBind = false;

    public void startMusicService(Context context) {
        LogUtils.i(tag, "startMusicService , isBind: " + isBind + ", mService: " + mService);
        if (!isBind) {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic",
                    "com.android.bbkmusic.service.MusicService");
            // Flags 0 omit BIND_AUTO_CREATE, so this does not start the service; it connects only
            // while the service runs. A false return leaves isBind false, so a later call retries.
            isBind = context.bindService(intent, conn, 0);
            LogUtils.i(tag, "end Bind -> isBind: " + isBind + " mService: " + mService);
        }
    }

    public void stopMusicService(Context context) {
        LogUtils.i(tag, "stopMusicService");
        if (isBind) {
            context.unbindService(conn);
            mService = null;
            isBind = false;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(tag, "Service Connected!");
            mService = IMusicService.Stub.asInterface(service);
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
     * True once the bind request was accepted, even while mService is still null.
     */
    public boolean isServiceRunning() {
        if (isBind) {
            return true;
        }
        return false;
    }
}
