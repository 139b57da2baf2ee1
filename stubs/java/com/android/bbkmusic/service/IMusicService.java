package com.android.bbkmusic.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the music app's music service binder interface (part of that app, served nowhere).
 * The card only calls Stub.asInterface, so the interface declares no calls of its own.
 */
public interface IMusicService extends IInterface {
    String DESCRIPTOR = "com.android.bbkmusic.service.IMusicService";

    abstract class Stub extends Binder implements IMusicService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMusicService) {
                return (IMusicService) local;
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
