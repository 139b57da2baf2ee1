/*
 * Tracks the system setting "vivo_nightmode_used" through a process-wide singleton.
 * registerNightObserver installs a ContentObserver that re-reads the setting and then notifies the
 * one registered NightModeChangeListener. isNightMode answers from the cached state and reads the
 * setting only while that state is still unknown. unRegisterNightObserver detaches the observer
 * created by the last registration.
 */
package com.vivo.cardapk.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public final class NightModeManager {

	private final static String TAG = "IMusicCardApk";
	private static volatile NightModeManager sInstance = null;
	private ContentObserver mNightModeContentObserver;
	private static Context mContext = null;
	/**
	 * These are internal state codes, not setting values: setting value 1 maps to NIGHT_MODE_ON
	 * (0), anything else to NIGHT_MODE_OFF (1).
	 */
	private static final int NIGHT_MODE_ON = 0;//夜间模式开
	private static final int NIGHT_MODE_OFF = 1;//夜间模式关
	private static final int NIGHT_MODE_UNKNOWN = -1;//未知状态

	private int mCurrentNightModeState = NIGHT_MODE_UNKNOWN;
	private NightModeChangeListener mNightModeChangeListener;



	private NightModeManager(Context context) {
		mContext = context;
	}

	/**
	 * Double-checked locking on a volatile field; only the context from the first call is kept,
	 * and later ones are ignored.
	 */
	public static NightModeManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (NightModeManager.class) {
				if (sInstance == null) {
					sInstance = new NightModeManager(context);
				}
			}
		}
		return sInstance;
	}

	public void registerNightObserver() {
		if (mContext != null) {
			LogUtils.d(TAG, "init night mode OBS");
			try {
				// new Handler() binds to the calling thread's Looper, so onChange runs on that
				// thread; on a thread without a Looper it throws, which the catch below logs.
				mNightModeContentObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						updateNightModeState();
						LogUtils.d(TAG, "night mode changed, current mode: " + mCurrentNightModeState);

						if (mNightModeChangeListener != null) {
							mNightModeChangeListener.onNightModeChange();
						}
					}
				};
				mContext.getContentResolver().registerContentObserver(Uri.parse(Settings.System.CONTENT_URI + "/" +
								"vivo_nightmode_used"), true,
						mNightModeContentObserver);
				// Reads the current value right after registering so isNightMode is correct before
				// any change arrives.
				updateNightModeState();
			} catch (Exception e) {
				LogUtils.d(TAG, "init Night OBS error", e);
			}
		} else {
			LogUtils.e(TAG, "context is null, can not init");
		}
	}

	public void unRegisterNightObserver() {
		LogUtils.d(TAG, "close night mode OBS, mContext: " + mContext + ", OBS: NightMode Content");
		if (mNightModeContentObserver != null && mContext != null) {
			mContext.getContentResolver().unregisterContentObserver(mNightModeContentObserver);
		}
	}
	/** 是否为夜间模式 **/
	public boolean isNightMode() {
		if (mCurrentNightModeState != NIGHT_MODE_UNKNOWN) {
			return mCurrentNightModeState == NIGHT_MODE_ON;
		} else {
			updateNightModeState();
			return mCurrentNightModeState == NIGHT_MODE_ON;

		}
	}

	private void updateNightModeState() {
		if (mContext == null) {
			mCurrentNightModeState = NIGHT_MODE_OFF;
			return;
		}
		// -2 comes back when the setting is absent and, like every value except 1, maps to OFF.
		int mode = Settings.System.getInt(mContext.getContentResolver(), "vivo_nightmode_used", -2);
		if(1 == mode){
			mCurrentNightModeState = NIGHT_MODE_ON;
		} else {
			mCurrentNightModeState = NIGHT_MODE_OFF;
		}
	}

	/**
	 * Replaces any previous listener; passing null stops notifications.
	 */
	public void setmNightModeChangeListener(NightModeChangeListener mNightModeChangeListener) {
		this.mNightModeChangeListener = mNightModeChangeListener;
	}
}
