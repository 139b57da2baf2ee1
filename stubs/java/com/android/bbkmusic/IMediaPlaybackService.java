package com.android.bbkmusic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the music app's playback binder interface (part of that app, served nowhere). The
 * card only calls Stub.asInterface, so the interface declares no calls of its own.
 */
public interface IMediaPlaybackService extends IInterface {
    String DESCRIPTOR = "com.android.bbkmusic.IMediaPlaybackService";

    abstract class Stub extends Binder implements IMediaPlaybackService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMediaPlaybackService) {
                return (IMediaPlaybackService) local;
            }
            // A remote binder gets a wrapper offering only asBinder, not an AIDL proxy.
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
