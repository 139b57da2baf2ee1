/*
 * Connects a card UI to an external music package: it sends playback commands to that package's
 * service, listens for its broadcasts, mirrors the playlist and current-track state into one
 * shared MusicInfo, and reports changes through MusicCallback. Broadcasts arrive in
 * MusicBroadcastReceiver, whose handlers overwrite MusicInfo fields and then either call the
 * callback directly or schedule more work. Slow work such as cover decoding and MediaStore queries
 * is posted through postAsyncTask to WidgetTaskThread, and its results come back as messages to
 * mMusicHandler, which calls the callback. Callers should call setPictureData before any cover is
 * processed, registBroadCast to start listening, and stopMusicServiceAndUnregistBroadCast to tear
 * down.
 */
package com.vivo.cardapk.musiccontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.vivo.cardapk.utils.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MusicWidget {
	
	//控制音乐的部分
	private static final String TAG = "IMusicCardApk";	 
	/**
	 * Sent to the music package by sendHiboardLoadBroadCast, with a "command" extra, when the card
	 * loads or the state is cleared.
	 */
	public static final String ACTION_HIBOARD_LOAD = "com.android.action.HIBOARD_LOAD";
	/**
	 * Action sent to the explicit service component on the older route to toggle the repeat mode;
	 * see shuffleBtnClick.
	 */
	public static final String ACTION_MUSIC_CARD_CHANGE_REPEAT_MODE = "com.android.music.command.change.repeat.mode";

	/**
	 * On the older route the action string itself is the command, and it is sent to componentName
	 * rather than through MUSIC_SERVICE.
	 */
	private static final String ACTION_LOCAL_MUSIC_PREV = "com.android.music.musicservicecommand.previous";
	private static final String ACTION_LOCAL_MUSIC_NEXT = "com.android.music.musicservicecommand.next";
	private static final String ACTION_LOCAL_MUSIC_NO_OPERATION = "com.android.music.musicservicecommand.nooperation";
	private static final String ACTION_LOCAL_MUSIC_TOGGLE_PAUSE = "com.android.music.musicservicecommand.togglepause";
	private static final String ACTION_MUSIC_CARD_FAVOUR_SONG = "com.android.music.command.click.favorite.card";
	
	private static final String ACTION_ONLINE_MUSIC_PREV = "com.bbk.pre.online.music";
	private static final String ACTION_ONLINE_MUSIC_NEXT = "com.bbk.next.online.music";
	private static final String ACTION_ONLINE_MUSIC_PLAY = "com.bbk.play.online.music";
	private static final String ACTION_ONLINE_MUSIC_PAUSE = "com.bbk.pause.online.music";
	private static final String ACTION_UPDATE_MUSIC_LRC = "com.android.music.update.lrc";
	
    /**
     * These three update actions are registered in registBroadCast and dispatched in onReceive;
     * the photo update re-reads the cover from the current MusicInfo and ignores the intent's
     * extras.
     */
    private static final String ACTION_MUSIC_REPEAT_MODE_UPDATE = "com.android.music.update.repeat.mode";
    private static final String ACTION_MUSIC_FAVOUR_UPDATE = "com.android.music.update.favour";
    private static final String ACTION_MUSIC_PHOTO_UPDATE = "com.android.music.update.photo";
	private static final String ACTION_ENTRY_MUSIC_APP = "com.android.bbkmusic.restartBBKMusic";
	/** Attach album photo to the control **/		//和在线音乐相关
	private static final String ACTION_MUSIC_ALBUM_UPDATE = "com.android.music.send_music_album_url";	
	private static final String ACTION_MUSIC_ALBUM_UPDATE_LIGHT = "com.android.music.new.send_music_album_url";
	/**
	 * Target package for every command intent, for the version checks and for reading the filter
	 * preferences in getFilterString.
	 */
	private static final String MUSIC_PACKAGE = "com.android.bbkmusic";
	private static final String MUSIC_SERVICE = "com.android.bbkmusic.action.service.start";
	private static final String MUSIC_META_CHANGED = "com.android.music.metachanged";
	private static final String MUSIC_STATE_CHANGED = "com.android.music.playstatechanged";
	private static final String MUSIC_PLAY_COMPLETE = "com.android.music.playbackcomplete";
	private static final String MUSIC_QUEUE_CHANGED = "com.android.music.queuechanged";
	/**
	 * Both force-stop actions and the kill-service action lead to the same full clear through
	 * handleMusicClear.
	 */
	private static final String MUSIC_FORCE_CLEAR = "android.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic";
	private static final String MUSIC_FORCE_CLEAR_O = "vivo.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic";
	private static final String MUSIC_KILL_SERVICE = "android.intent.action.KILL_BACKGROUND_SERVICE.com.android.bbkmusic";
	/** Ringtones and audio changes listener **/
	private static final String RINGCLIP_CHANGED = "com.android.ringclip.changed";
	
	/**
	 * Extra key read by the music service on the newer route; the CMD_ values below are its
	 * possible values.
	 */
	private static final String CMD_NAME = "command";
	private static final String CMD_NEXT = "next";
	private static final String CMD_PREV = "previous";
	private static final String CMD_PLAY_PAUSE = "togglepause";
	private static final String CMD_NOOP = "nooperation";
	private static final String CMD_FAVOUR = "favour_hiboard";
	private static final String CMD_SHUFFLE = "shuffle_hiboard";		//控制音乐播放模式的消息
	
	/**
	 * Message codes for mMusicHandler; handleMessage switches on them, so each must stay distinct.
	 */
	private static final int MUSIC_QUERY = 3;							//包括数据库 图片 的查询
	private static final int MUSIC_QUERY_UPDATE = 4;
	private static final int RESTART_MUSIC_SERVICE = 11;
	private static final int MESSAGE_MUSIC_CLEAR = 12;
	private static final int ONLINE_MUSIC_ALBUM_FINISHED = 15;	
	private static final int LOCAL_MUSIC_ALBUM_FINISHED = 10;
	
	/**
	 * The one mutable state object: broadcast handlers and task runnables write it, the getters
	 * read it, and the same instance is handed to every callback.
	 */
	private MusicInfo mMusicInfo;								//存放控制音乐显示相关的各种参数
	private MusicCallback mCallback; 							//回调接口
	private Context mContext;
	private MusicBroadcastReceiver musicBroadcastReceiver;
	/**
	 * Set only in the constructor, so the command route (service action plus "command" extra, or
	 * explicit component plus action) stays fixed for this object's lifetime.
	 */
	private boolean mIsMusicHigherROM ;							//whether play music by aidl method

	private MusicServiceAIDL mAIDL;								//利用AIDL与Music应用进行交互		也就是控制音乐播放
	private MusicService mLocalService;

	/**
	 * Null until setPictureData runs; it is the fallback whenever no cover can be decoded.
	 */
	private Bitmap defBitmap;									//默认封面

	/**
	 * Mask drawn first in shadeLayer; its alpha decides which pixels of the cover stay visible.
	 */
	private Bitmap mixBitmap;
	/**
	 * Output size for scaleImage and shadeLayer; setPictureData replaces both values.
	 */
	private int cdWidth = 236;									//控制封面的宽度和高度
	private int cdHeight = 236;

	/**
	 * Explicit service component used by every control method on the older route.
	 */
	private ComponentName componentName = new ComponentName("com.android.bbkmusic",		//本地方式控制的播放服务
			"com.android.bbkmusic.MediaPlaybackService");

	/**
	 * The version check runs once here, and the AIDL and local service helpers are both created,
	 * although only the one chosen by mIsMusicHigherROM is used afterwards.
	 */
	public MusicWidget(MusicCallback callback, Context context) {
		this.mContext = context;
		this.mCallback = callback;
		mIsMusicHigherROM = isHigherROM();									//按照包名来判断版本是否满足
		mMusicInfo = new MusicInfo();										//音乐各参数信息的显示
		mAIDL = new MusicServiceAIDL();										//控制音乐播放
		mLocalService = new MusicService();
		musicBroadcastReceiver = new MusicBroadcastReceiver();				//外界一些改变事件的监听
	}

	//处理音乐封面的过程
	private Runnable mSetMusicPhotoRunnable = new Runnable() {
		// Runs on WidgetTaskThread after setMusicPhoto; it reads mSongId and mAlbumId when it
		// runs, so if setMusicPhoto is called again before it starts, the latest ids win.
		@Override
		public void run() {
			long song_id;
			// A negative id means the playlist entry has no usable id, so the current-track id
			// from the last change broadcast is used instead.
			if (mSongId < 0) {
				song_id = mMusicInfo.songIDCurr;
			} else {
				song_id = mSongId;
			}
			
			long album_id;
			if (mAlbumId < 0) {
				album_id = mMusicInfo.albumIDCurr;
			} else {
				album_id = mAlbumId;
			}
			
			Bitmap bitmapone = null;
			// For the overseas build, an unknown album skips the lookup and takes the default
			// cover; the default then passes through scaleImage and shadeLayer like a decoded
			// cover.
			if (DreamMusicConfig.getInstance().isOverseasVersion() && mMusicInfo.isUnknownAlbum){	//海外版未知专辑显示默认图
				bitmapone = defBitmap;
			} else {
				bitmapone = getBitmap(song_id, album_id);
			}
			// A decoded cover is center-cropped to cdWidth x cdHeight and then masked; when
			// nothing decodes, defBitmap is used unmasked.
			if (bitmapone != null) {
				bitmapone = scaleImage(bitmapone, cdWidth, cdHeight);
				bitmapone = shadeLayer(bitmapone, mixBitmap, cdWidth, cdHeight);
			}else {
				bitmapone = defBitmap;
			}
			// The bitmap is stored here on the task thread before the message is sent, so
			// LOCAL_MUSIC_ALBUM_FINISHED carries no payload and the handler reads mMusicInfo.
			mMusicInfo.bitmap = bitmapone;
			mMusicHandler.sendEmptyMessage(LOCAL_MUSIC_ALBUM_FINISHED);				//异步任务处理的消息				用来刷新页面	更新图像
		}
	};

	//Thread#2:get music info & album for local musics
	private Runnable mMusicQueryRunnable = new Runnable() {
		// Reached from the MUSIC_QUERY message, which the ringtone-change broadcast triggers after
		// a 200 ms debounce.
		@Override
		public void run() {
			// The cover is loaded first and the full song list second, so both are in mMusicInfo
			// before the update message is posted.
			queryMusicImage();
			queryMusicDatabase();
			// isStorageState returns true when phone storage is NOT mounted, so the update is sent
			// only when storage is mounted and the playlist has at least one song id.
			boolean usb = isStorageState();
			boolean emptyMusic = isEmptyMusic();
			LogUtils.i(TAG, "isUsb: " + usb + ", isEmpty: " + emptyMusic);
			if (!usb && !emptyMusic) {						//不为空的时候进行查询
				mMusicHandler.sendEmptyMessage(MUSIC_QUERY_UPDATE);
			}
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor during construction, so it runs on the
	 * Looper of the thread that built this object; every callback started from here runs on that
	 * thread.
	 */
	private Handler mMusicHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MUSIC_QUERY:
				// Removing pending copies first means a burst of the same message triggers only
				// one query.
				mMusicHandler.removeMessages(MUSIC_QUERY);
				musicQuery();
				break;
			case MUSIC_QUERY_UPDATE:
				mMusicHandler.removeMessages(MUSIC_QUERY_UPDATE);
				// Called after mMusicQueryRunnable has filled allSongId, allSongName and the
				// cover.
				mCallback.updateQueryData(mMusicInfo);
				break;
			case MESSAGE_MUSIC_CLEAR:
				mCallback.forceClearMusic();
				break;

			case LOCAL_MUSIC_ALBUM_FINISHED:
				mCallback.localImageUpdate(mMusicInfo);		//本地更新
				break;
				
			case ONLINE_MUSIC_ALBUM_FINISHED:
				// The online path carries the bitmap in msg.obj and writes it here on the handler
				// thread, unlike the local path, which writes it on the task thread.
				mMusicInfo.bitmap = (Bitmap)msg.obj;			//在线更新
				mCallback.onlineImageUpdate(mMusicInfo);
				break;
				
			case RESTART_MUSIC_SERVICE:
				// Dropping duplicates stops the service from being started once per queued
				// message.
				mMusicHandler.removeMessages(RESTART_MUSIC_SERVICE);
				startMusicService();
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable mMusicClearRunnable = new Runnable() {
		// Posted onto mMusicHandler by handleMusicClear, so the reset happens on the handler's
		// thread, where the callbacks also read mMusicInfo.
		@Override
		public void run() {
			// Sends the load broadcast before clearing the fields.
			sendHiboardLoadBroadCast();
			// Position -1 and null arrays are the "no music" markers that getAlbumImage,
			// queryMusicImage and updateLocalMusicAlbum check.
			mMusicInfo.position = -1;
			mMusicInfo.albumIDArray = null;
			mMusicInfo.artistNameArray = null;
			mMusicInfo.songNameArray = null;
			mMusicInfo.songIDArray = null;
			mMusicInfo.isPlaying = false;
			mMusicInfo.isOnline = false;
			mMusicInfo.isRadio = false;
			mMusicInfo.songNameCurr = null;
			mMusicInfo.artistNameCurr = null;
			// Favour is set to disabled and repeat mode to off so those controls appear inactive
			// until the next change broadcast.
			mMusicInfo.isFavourDisable = true;
			mMusicInfo.repeatModeEnable = false;
			// Notify to clear all the UI.
			mMusicHandler.obtainMessage(MESSAGE_MUSIC_CLEAR).sendToTarget();
		}
	};

	/////////////////////////////////////////ONLINE MUSIC//////////////////////////////////////
	private String mOnlineAlbumPath = null;			//和在线播放的音乐有关系
	private String mOnlineAlbumUrl =null;

	/**
	 * Posted by handleOnlineMusicAlbumBroadcastLight; it decodes a cover file whose path came from
	 * the broadcast.
	 */
	private Runnable mGetAlbumBroadLightRunnable = new Runnable() {
		@Override
		public void run() {
			// The field is copied once, so the null check and the decode use the same value even
			// if a newer broadcast replaces mOnlineAlbumPath meanwhile.
			String albumPath = mOnlineAlbumPath;
			LogUtils.d(TAG, "runnable mOnlineAlbumPath = " + albumPath);
			Bitmap bitmap = null;
			// A path that resolves into this app's own data directory is not decoded; the default
			// cover is sent instead, through notifyBitmapUpdate with null.
			if (albumPath != null && !isInsideOwnDataDir(albumPath)) {
				bitmap = BitmapFactory.decodeFile(albumPath);
			}
			// Called even when nothing was decoded, so the card always gets an image for each
			// broadcast.
			notifyBitmapUpdate(bitmap);					//发送更新图像的消息
		}
	};

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. For example, with dataDir
	 * "/d/app", the path "/d/app/../app/f" resolves to "/d/app/f" and counts as inside, while
	 * "/d/appx/f" does not, because the prefix check needs the separator after dataDir.
	 */
	private boolean isInsideOwnDataDir(String path) {
		try {
			String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (Exception e) {
			LogUtils.i(TAG, "isInsideOwnDataDir exception: " + e);
			// Any failure in resolving the paths counts as inside, so the caller skips decoding.
			return true;
		}
	}

	
	/**
	 * Applies the same scale-and-mask step as the local path, then hands the bitmap to
	 * mMusicHandler in msg.obj, so mMusicInfo is written on the handler thread.
	 */
	private void notifyBitmapUpdate(Bitmap bitmap) {
		if(bitmap != null) {
			bitmap = scaleImage(bitmap, cdWidth, cdHeight);
			bitmap = shadeLayer(bitmap, mixBitmap, cdWidth, cdHeight);
		}else {
			bitmap = defBitmap;
		}
		Message message = Message.obtain();
		message.obj = bitmap;
		message.what = ONLINE_MUSIC_ALBUM_FINISHED;	
		mMusicHandler.sendMessage(message);
	}
	
	/**
	 * Must run before any cover is processed, because shadeLayer draws mixBitmap and every
	 * fallback path uses defBitmap; the width and height set the output size of each later cover.
	 */
	public void setPictureData(Bitmap defBitmap, Bitmap mixBitmap, int width, int height) {
		this.defBitmap = defBitmap;
		this.mixBitmap = mixBitmap;
		this.cdWidth = width;
		this.cdHeight = height;
	}
	
	//获取launch音乐的版本大于某个版本 来进行判断
	private boolean isHigherROM() {
		// Treats a missing package as the older route. A null versionName counts as higher, and
		// any version starting with "1." or "2.0" counts as lower; for example "2.1.3" gives true,
		// while "2.0.5" and "1.9" give false.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(MUSIC_PACKAGE, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(TAG, "isHigherROM,getPackageInfo Exception : " +e.getMessage());
			return false;
		}
		if (pi == null) {
			return false;
		} else {
			return pi.versionName == null ||
			!(pi.versionName.startsWith("1.") || pi.versionName.startsWith("2.0"));
		}
	}
	
	private boolean isLightBroadcastHigherROM() {
		// Same check with a higher threshold: versions starting with "1." to "4." return false.
		// For example "4.9" gives false, while "5.0" or a null versionName gives true.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(MUSIC_PACKAGE, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(TAG, "isLightBroadcastHigherROM,getPackageInfo Exception : " +e.getMessage());
			return false;
		}
		if (pi == null) {
			return false;
		} else {
			return pi.versionName == null ||
			!(pi.versionName.startsWith("1.") || pi.versionName.startsWith("2.") 
					|| pi.versionName.startsWith("3.") || pi.versionName.startsWith("4."));
		}
	}

	/**
	 * Registers the same receiver three times, with three filters; unregisterReceiver later
	 * removes all three registrations at once.
	 */
	public void registBroadCast() {
		LogUtils.i(TAG, "registerBroadcastReceiver..");
		IntentFilter localMusicIntentFilter = new IntentFilter();
		localMusicIntentFilter.addAction(MUSIC_META_CHANGED);
		localMusicIntentFilter.addAction(MUSIC_QUEUE_CHANGED);
		localMusicIntentFilter.addAction(MUSIC_STATE_CHANGED);
		localMusicIntentFilter.addAction(MUSIC_PLAY_COMPLETE);			//自带的音乐播放器有关的广播信息
		localMusicIntentFilter.addAction(ACTION_MUSIC_PHOTO_UPDATE);
		localMusicIntentFilter.addAction(ACTION_MUSIC_REPEAT_MODE_UPDATE);
		localMusicIntentFilter.addAction(ACTION_MUSIC_FAVOUR_UPDATE);
		localMusicIntentFilter.addAction(ACTION_UPDATE_MUSIC_LRC);
		localMusicIntentFilter.addAction(MUSIC_FORCE_CLEAR);
		localMusicIntentFilter.addAction(MUSIC_FORCE_CLEAR_O);
		localMusicIntentFilter.addAction(MUSIC_KILL_SERVICE);
		mContext.registerReceiver(musicBroadcastReceiver, localMusicIntentFilter);
		
		IntentFilter intentFilter = new IntentFilter();
		// The byte-array album action is only subscribed when the package version is below the
		// light threshold; the path-based light action is always subscribed.
		if(!isLightBroadcastHigherROM()) {
			intentFilter.addAction(ACTION_MUSIC_ALBUM_UPDATE);
		}
		intentFilter.addAction(ACTION_MUSIC_ALBUM_UPDATE_LIGHT);			//一个更新图像的版本
		intentFilter.addAction(RINGCLIP_CHANGED);							
		mContext.registerReceiver(musicBroadcastReceiver, intentFilter);

		IntentFilter otherFilter = new IntentFilter();
		otherFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		otherFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		otherFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		otherFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount intents carry file data URIs, and an IntentFilter with no data scheme would
		// not match them, so this scheme is required.
		otherFilter.addDataScheme("file");
		mContext.registerReceiver(musicBroadcastReceiver, otherFilter);
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, so
	 * registBroadCast must have run first.
	 */
	public void stopMusicServiceAndUnregistBroadCast() {
		if (mIsMusicHigherROM) {
			mAIDL.stopMusicService(mContext);
		} else {
			mLocalService.stopMusicService(mContext);
		}
		unregisterBroadCast();
	}

	private void unregisterBroadCast() {
		mContext.unregisterReceiver(musicBroadcastReceiver);
	}

	/**
	 * Sends the no-operation command through the route chosen at construction, then calls
	 * startMusicService on the matching helper; RESTART_MUSIC_SERVICE messages also end up here.
	 */
	public void startMusicService() {
		if (mIsMusicHigherROM) {		
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_NOOP);
			
			MusicUtils.startServiceSafety(mContext, intent);
			mAIDL.startMusicService(mContext);
		} else {
			Intent intent = new Intent(ACTION_LOCAL_MUSIC_NO_OPERATION);
			intent.setComponent(componentName);
			MusicUtils.startServiceSafety(mContext, intent);
			mLocalService.startMusicService(mContext);
		}
	}

	/**
	 * Only sends the load broadcast to the music package; unlike startMusicService, it starts no
	 * service here.
	 */
	public void checkStartMusicService() {
		sendHiboardLoadBroadCast();
	}
	
	private void sendHiboardLoadBroadCast() {
		Intent intent = new Intent(ACTION_HIBOARD_LOAD);
		intent.setPackage(MUSIC_PACKAGE);
		intent.putExtra(CMD_NAME, "CheckStartMusicService");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Unlike the next, previous, favour and shuffle commands, a toggle also calls
	 * startMusicService on the helper after sending the command.
	 */
	public void playPause() {
		if (mIsMusicHigherROM) {
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_PLAY_PAUSE);
			MusicUtils.startServiceSafety(mContext, intent);
			mAIDL.startMusicService(mContext);
		} else {
			Intent intent = new Intent(ACTION_LOCAL_MUSIC_TOGGLE_PAUSE);
			intent.setComponent(componentName);									//播放暂停
			MusicUtils.startServiceSafety(mContext, intent);
			mLocalService.startMusicService(mContext);
		}
	}

	/**
	 * The new track state is not set here; it arrives later through the meta-changed or
	 * state-changed broadcast.
	 */
	public void prevSong() {
		LogUtils.i(TAG, "prevSong..");
		if (mIsMusicHigherROM) {
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_PREV);
			MusicUtils.startServiceSafety(mContext, intent);
		} else {
			Intent intent = new Intent(ACTION_LOCAL_MUSIC_PREV);
			intent.setComponent(componentName);
			MusicUtils.startServiceSafety(mContext, intent);
		}
	}
	
	public void nextSong() {
		LogUtils.i(TAG, "nextSong..");
		if (mIsMusicHigherROM) {		
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_NEXT);
			MusicUtils.startServiceSafety(mContext, intent);
		} else {
			Intent intent = new Intent(ACTION_LOCAL_MUSIC_NEXT);
			intent.setComponent(componentName);
			MusicUtils.startServiceSafety(mContext, intent);
		}
	}
	
	/**
	 * The resulting favour state comes back through ACTION_MUSIC_FAVOUR_UPDATE and
	 * handleUpdateFavour.
	 */
	public void favourSong() {
		LogUtils.i(TAG, "click favourSong..");
		if (mIsMusicHigherROM) {
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_FAVOUR);
			MusicUtils.startServiceSafety(mContext, intent);
		} else {
			Intent intent = new Intent(ACTION_MUSIC_CARD_FAVOUR_SONG);
			intent.setComponent(componentName);
			MusicUtils.startServiceSafety(mContext, intent);
		}
	}
	
	/**
	 * The newer route sends CMD_SHUFFLE and the older one sends the repeat-mode action; the new
	 * mode arrives through ACTION_MUSIC_REPEAT_MODE_UPDATE and handleUpdateRepeatMode.
	 */
	public void shuffleBtnClick() {
		LogUtils.i(TAG, "click shuffleBtnClick..");
		if (mIsMusicHigherROM) {
			Intent intent = new Intent(MUSIC_SERVICE);
			intent.setPackage(MUSIC_PACKAGE);
			intent.putExtra(CMD_NAME, CMD_SHUFFLE);
			MusicUtils.startServiceSafety(mContext, intent);
		} else {
			Intent intent = new Intent(ACTION_MUSIC_CARD_CHANGE_REPEAT_MODE);
			intent.setComponent(componentName);
			MusicUtils.startServiceSafety(mContext, intent);
		}
	}

	/**
	 * Asks StorageManagerWrapper for the disk path of the STORAGE_U volume and then for that
	 * path's state, logging how long the two calls took.
	 */
	private String getPhoneStorageState(){
		long start = Calendar.getInstance().getTimeInMillis();
		LogUtils.i(TAG, "start ...getPhoneStorageState:"+start );
		StorageManager storageManager = (StorageManager) mContext  
				.getSystemService(Context.STORAGE_SERVICE);//返回StorageManager对象
		
		StorageManagerWrapper storageManagerWrapper = new StorageManagerWrapper(storageManager);
		String path = storageManagerWrapper.getDiskPath(StorageManagerWrapper.STORAGE_U); //返回手机的路径信息
		String phoneState = storageManagerWrapper.getVolumeState(path);
		long end = Calendar.getInstance().getTimeInMillis();
		LogUtils.i(TAG,"getPhoneStorageState spendtime :" + (end - start) );
		return phoneState;
	}
	
	/**
	 * Called on WidgetTaskThread from mMusicQueryRunnable, and public for other callers.
	 */
	public boolean isStorageState() {
		String phoneState = getPhoneStorageState();
		return !phoneState.equals(Environment.MEDIA_MOUNTED);//手机存储未挂载时返回true
	}

	public boolean isEmptyMusic() {				//获得音乐id的数组用来判断有没有音乐和是不是为空
		// True for both a null and a zero-length song id array, so either one suppresses the query
		// update.
		return mMusicInfo.songIDArray == null || mMusicInfo.songIDArray.length == 0;
	}

	/** Get the status of music is online or not **/
	public boolean isOnline() {					//在线还是本地的音乐
		return mMusicInfo.isOnline;
	}
	
	public boolean isFavourDisable() {			//是不是被禁用
		return mMusicInfo.isFavourDisable;
	}
	
	public boolean isFavour() {					//收藏是不是被选中
		return mMusicInfo.isFavour;
	}

	/** Get the repeat mode **/
	public int getRepeatMode() {
		return mMusicInfo.repeatMode;
	}
	
	public boolean isRepeatModeEnable() {
		return mMusicInfo.repeatModeEnable;
	}

	/** Get artist and song name **/							//获取歌手信息
	public String getArtistName() {
		// Prefers the playlist entry at position and falls back to artistNameCurr when the array
		// is missing, the index is out of range or the entry is null or empty. For example,
		// position 2 with a two-element array uses artistNameCurr; the result is never null.
		String artist = "";
		if (mMusicInfo.artistNameArray != null &&
				mMusicInfo.artistNameArray.length > 0 &&
				mMusicInfo.position >= 0 &&
				mMusicInfo.position < mMusicInfo.artistNameArray.length) {
			artist = mMusicInfo.artistNameArray[mMusicInfo.position];	
		}
		if (artist == null || artist.isEmpty()) {
			artist = mMusicInfo.artistNameCurr;
		}
		return artist == null ? "" : artist;
	}

	public String getSongName() {							//歌曲名称
		// Same lookup order as getArtistName, using songNameArray and songNameCurr.
		String songName = "";
		if (mMusicInfo.songNameArray != null &&
				mMusicInfo.songNameArray.length > 0 &&
				mMusicInfo.position >= 0 &&
				mMusicInfo.position < mMusicInfo.songNameArray.length) {
			songName = mMusicInfo.songNameArray[mMusicInfo.position];
		}
		if (songName == null || songName.isEmpty()) {
			songName = mMusicInfo.songNameCurr;
		}
		return songName == null ? "" : songName;
	}

	/** Get albums image or default one **/				//获得专辑等信息
	public Bitmap getAlbumImage() {
		// Returns the cover as decoded, neither scaled nor masked, unlike the covers delivered
		// through the callbacks.
		boolean isOverseas = DreamMusicConfig.getInstance().isOverseasVersion();
		if(isOverseas) {
			return getAlbumImageOverseas();
		}
		LogUtils.i(TAG, "getAlbumImg");
		Bitmap bitmap = defBitmap;					//默认的图像
		// Position -1 or a missing array means no playlist, so defBitmap is returned without any
		// lookup.
		if (mMusicInfo.position == -1 || 
				mMusicInfo.songIDArray == null || 
				mMusicInfo.albumIDArray == null) {
			return bitmap;
		}
		// If position is beyond either array, the lookup is skipped and bitmap stays defBitmap.
		if (mMusicInfo.position < mMusicInfo.songIDArray.length &&
				mMusicInfo.position < mMusicInfo.albumIDArray.length) {
			long song_id = mMusicInfo.songIDArray[mMusicInfo.position];
			long album_id = mMusicInfo.albumIDArray[mMusicInfo.position];
			// Negative entries fall back to the current-track ids, as in mSetMusicPhotoRunnable.
			if (song_id < 0) {
				song_id = mMusicInfo.songIDCurr;
			}
			if (album_id < 0) {
				album_id = mMusicInfo.albumIDCurr;
			}
			bitmap = getBitmap(song_id, album_id);
		}
		LogUtils.i(TAG, "bitmap: " + bitmap);
		if (bitmap == null) {
			bitmap = defBitmap;
		}
		return bitmap;
	}

	/**
	 * The overseas build ignores the playlist arrays and uses only songIDCurr and albumIDCurr;
	 * position -1 still means no music.
	 */
	private Bitmap getAlbumImageOverseas() {
		LogUtils.i(TAG, "getAlbumImageOverseas...");
		Bitmap bitmap = defBitmap;					//默认的图像
		if (mMusicInfo.position == -1) {
			return bitmap;
		}
		long song_id = mMusicInfo.songIDCurr;
		long album_id = mMusicInfo.albumIDCurr;
		if (DreamMusicConfig.getInstance().isOverseasVersion() && mMusicInfo.isUnknownAlbum){	//海外版未知专辑显示默认图
			bitmap = defBitmap;
		} else {
			bitmap = getBitmap(song_id, album_id);
		}
		LogUtils.i(TAG, "bitmap: " + bitmap);
		if (bitmap == null) {
			bitmap = defBitmap;
		}
		return bitmap;
	}

	/**
	 * Tries two MediaStore sources in turn: the album-art URI with album_id appended, then the
	 * per-song album-art URI built from song_id. Exceptions are logged and swallowed, so the
	 * result is null when neither source decodes.
	 */
	private Bitmap getBitmap(long song_id, long album_id){
		InputStream in = null;
		Bitmap bitmap = null;
		ContentResolver res = mContext.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Uri
				.parse("content://media/external/audio/albumart"), album_id);
		if (uri != null) {
			try {
				in = res.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, null);
				LogUtils.i(TAG, "bitmap1: " + bitmap);
			} catch (Exception e) {
				LogUtils.i(TAG, "get bitmap1 exception: " + e);
			} finally {
				// Closed in finally so the stream is released even when decoding throws.
				if(in != null){
					try{
						in.close();
						in = null;
					} catch(IOException e) {
						LogUtils.e(TAG, e.toString());
					}
				}
			}
		}

		// The second source is only tried when the album lookup yields nothing; for example, an
		// album id with no art entry falls through to the song's own art.
		if (bitmap == null) {
			Uri localUri = Uri.parse("content://media/external/audio/media/"
					+ song_id + "/albumart");
			ParcelFileDescriptor pfd = null;
			try {
				pfd = mContext.getContentResolver().openFileDescriptor(localUri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bitmap = BitmapFactory.decodeFileDescriptor(fd, null, null);//将图片解码为位图
					LogUtils.i(TAG, "bitmap2: " + bitmap);
				} else {
					LogUtils.i(TAG, "pfd == null");
				}
			} catch (Exception e) {
				LogUtils.i(TAG, "get bitmap2 exception: " + e);
			} finally {
				// The descriptor is closed whether or not decoding succeeded.
				try {
					if (pfd != null) {
						pfd.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns "" when there is no valid playlist entry, but can still return null when the
	 * MediaStore lookup finds nothing.
	 */
	public String getSongPath() {
		boolean isOverseas = DreamMusicConfig.getInstance().isOverseasVersion();
		if(isOverseas) {
			return getSongPathOverseas();
		}
		if (mMusicInfo.songIDArray != null &&
				mMusicInfo.songIDArray.length > 0 &&
				mMusicInfo.position >= 0 && 
				mMusicInfo.position < mMusicInfo.songIDArray.length){
			return getSongPathById(mMusicInfo.songIDArray[mMusicInfo.position]);
		}
		return "";
	}

	private String getSongPathOverseas() {
		String path = "";
		try {
			// Uses the current-track id, as the other overseas paths do; any exception becomes "".
			path = getSongPathById(mMusicInfo.songIDCurr);
		} catch (Exception e) {
			return "";
		}
		return path;
	}
	
	/**
	 * Queries only the DATA column of the audio row with this id. It returns null for a null
	 * cursor, an empty cursor or a failed query, because songPath stays null when an exception is
	 * caught.
	 */
	private String getSongPathById(long id){
		String songPath = null;//to get the path of music
		Cursor cur = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			cur = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
			if (null == cur) {
				return null;
			} else if(cur.getCount() == 0) {
				cur.close();
				cur = null;
				return null;
			} else {
				cur.moveToFirst();
				songPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		LogUtils.i(TAG, "getSongPathById song path = " + songPath);
		return songPath;
	}
	

	//用bg作为遮罩裁剪音乐图像
	public Bitmap shadeLayer(Bitmap musicImg, Bitmap bg, int width, int height) {
		// The result is always width x height. bg is drawn first, and with SRC_IN musicImg keeps
		// only the pixels where bg is opaque, taking bg's alpha. Both images are drawn at 0,0
		// without scaling, so callers scale the cover to the same size first.
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(newBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//不会出现锯齿状的边缘
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);//在上层重叠显示下层的颜色
		paint.setXfermode(mode);//设置画笔的显示行为
		drawCanvas.drawBitmap(bg, 0, 0, null);//加载第一个图像
		drawCanvas.drawBitmap(musicImg, 0, 0, paint);
		return newBitmap;
	}
	
	/**
	 * Example: a 400x300 image into 236x236 gives srcScale 1.33 >= destScale 1, so cutWidth is 300
	 * and srcLeft is 50; the source rect (50,0,350,300) is a centered 300x300 square, drawn scaled
	 * into 236x236. A taller image instead trims top and bottom equally.
	 */
	public Bitmap scaleImage(Bitmap bmp, int width, int height) {//图片的缩放	居中裁剪到目标宽高比后缩放
		float srcLeft = 0;
		float srcRight = 0;
		float srcTop = 0;
		float srcBottom = 0;
		float srcWidth = bmp.getWidth();//获取图片的宽度
		float srcHeight = bmp.getHeight();//获取图片的高度
		float srcScale = srcWidth / srcHeight;
		float destScale = (float) width / height;
		if(srcScale >= destScale) {
			float cutWidth = srcHeight * destScale;
			srcLeft = (srcWidth - cutWidth) / 2;
			srcRight = srcLeft + cutWidth;
			srcBottom = srcHeight;
		} else{
			float cutHeight = srcWidth / destScale;
			srcTop = (srcHeight - cutHeight) / 2;
			srcRight = srcWidth;
			srcBottom = srcTop + cutHeight;
		}
		Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		Rect src = new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom);
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(bmp, src, dst, null);
		return dstBmp;
	}

	/**
	 * Hand-off from setMusicPhoto to mSetMusicPhotoRunnable; both start at 0, and negative values
	 * tell the runnable to use the current-track ids.
	 */
	private long mSongId;
	private long mAlbumId;
	private void setMusicPhoto(long song_id, long album_id) {
		mSongId = song_id;
		mAlbumId = album_id;
		// removeBefore is true, so a pending photo task is replaced rather than queued twice.
		postAsyncTask(mSetMusicPhotoRunnable, true, 0);//异步任务
	}

	private void musicQuery() {		//音乐的查询
		// Called from the MUSIC_QUERY handler case; the runnable does the database and image work
		// off the handler thread.
		postAsyncTask(mMusicQueryRunnable, true, 0);
	}

	/**
	 * get albums of the music
	 */
	private void queryMusicImage() {
		// Stores the raw decoded cover, unscaled and unmasked. When the guard returns early or
		// position is out of range, the previous bitmap stays; only a null bitmap is replaced with
		// defBitmap.
		boolean isOverseas = DreamMusicConfig.getInstance().isOverseasVersion();
		if(isOverseas) {
			queryMusicImageOverseas();
			return;
		}
		if (mMusicInfo.position == -1 || 
				mMusicInfo.songIDArray == null|| 
				mMusicInfo.albumIDArray == null) {
			return;
		}
		
		if (mMusicInfo.position < mMusicInfo.songIDArray.length &&
				mMusicInfo.position < mMusicInfo.albumIDArray.length) {
			long song_id = mMusicInfo.songIDArray[mMusicInfo.position];
			long album_id = mMusicInfo.albumIDArray[mMusicInfo.position];		//获得音乐的id
			if (song_id < 0) {
				song_id = mMusicInfo.songIDCurr;
			}
			
			if (album_id < 0) {
				album_id = mMusicInfo.albumIDCurr;
			}
			mMusicInfo.bitmap = getBitmap(song_id, album_id);//通过目前的id和cover的id信息来读取图像
		}
		
		if (mMusicInfo.bitmap == null) {	//默认的图片
			mMusicInfo.bitmap = defBitmap;
		}
	}

	private void queryMusicImageOverseas() {
		// Position -1 leaves mMusicInfo.bitmap unchanged.
		if (mMusicInfo.position == -1) {
			return;
		}
		long song_id = mMusicInfo.songIDCurr;
		long album_id = mMusicInfo.albumIDCurr;
		mMusicInfo.bitmap = getBitmap(song_id, album_id);
		if (mMusicInfo.bitmap == null) {	//默认的图片
			mMusicInfo.bitmap = defBitmap;
		}
	}
	
	/**
	 * load mp3 info from DB 读取数据库和限制设置有关
	 */
	private void queryMusicDatabase() {
		// Fills allSongId and allSongName in TITLE_KEY order, sized to the row count. With zero
		// rows or a null cursor, the previous arrays stay, and an exception mid-loop leaves the
		// arrays partly filled.
		Cursor cursor = getAllSongsCursor();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					mMusicInfo.allSongId = new long[cursor.getCount()];
					mMusicInfo.allSongName = new String[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext()) {
						// The id is read as an int and widened into the long array.
						mMusicInfo.allSongId[i] = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));	//获取音频id
						mMusicInfo.allSongName[i] = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
						i++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();//关闭cursor
				}
			}
		}
	}
	
	/**
	 * Selects rows with a non-empty title and IS_MUSIC=1, plus whatever suffix getFilterString
	 * adds; any failure returns null, which queryMusicDatabase treats as no rows.
	 */
	private Cursor getAllSongsCursor() {
		try{
			String where = getFilterString();		//获取过滤的内容 用来对数据库进行查询
			ContentResolver resolver = mContext.getContentResolver();
			return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.TITLE + " != ''" + " AND "
					+ MediaStore.Audio.Media.IS_MUSIC + "=1" + where, null, MediaStore.Audio.Media.TITLE_KEY);	//条件查询 和 排序
		}catch(Exception e){
			LogUtils.i(TAG, "getAllSongsCursor Exception..");
		}
		return null;
	}
	
	private String getFilterString() {
		String where = "";
		boolean duration;
		try {
			// Reads the music package's own "Music" preferences through a package context; if that
			// fails, the clauses built so far are returned and the rest are skipped.
			SharedPreferences sp = mContext.createPackageContext(MUSIC_PACKAGE,
					Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences("Music", 0);
			duration = sp.getBoolean("FILT_DURATION", false);
			// DURATION is in milliseconds, so 60000 keeps only tracks of at least one minute.
			if (duration) {
				where += " AND " + MediaStore.Audio.Media.DURATION + ">=60000";
			}
			String bids = " AND " + MediaStore.Audio.Media.BUCKET_ID + " NOT IN ";
			String fbids = sp.getString("FILT_FOLDER_PATH", "");
			if (fbids.length() > 0) {
				// The last character of the stored string is dropped before wrapping it in
				// parentheses; for example a stored "12,34," becomes " AND bucket_id NOT IN
				// (12,34)".
				String tembids = "(" + fbids.substring(0, fbids.length() - 1) + ")";
				where += bids + tembids;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return where;
	}

	private void handleMusicClear() {			//用来更新界面为空的形式
		LogUtils.i(TAG, "handleMusicClear..");
		// Cleared on the main thread, where the card reads mMusicInfo, so no read sees it half cleared.
		mMusicHandler.removeCallbacks(mMusicClearRunnable);
		mMusicHandler.post(mMusicClearRunnable);
	}

	/**
	 * Applies only while local music is playing; online state is left as it is. storageState runs
	 * at once, while forceClearMusic runs later from the queued MESSAGE_MUSIC_CLEAR, so
	 * storageState is called first.
	 */
	private void handleStorageBroadcast() {		//音乐和存储状态造成影响
		if (!mMusicInfo.isOnline) {
			mMusicInfo.position = -1;
			mMusicInfo.albumIDArray = null;
			mMusicInfo.artistNameArray = null;
			mMusicInfo.songNameArray = null;
			mMusicInfo.songIDArray = null;
			mMusicInfo.isPlaying = false;
			mMusicInfo.isOnline = false;
			mMusicInfo.isRadio = false;
			mMusicHandler.obtainMessage(MESSAGE_MUSIC_CLEAR).sendToTarget();
			mCallback.storageState();
		}
	}

	/**
	 * Overwrites most of MusicInfo from the "updatePlaylist" bundle; missing keys take the Bundle
	 * defaults (0, false or null). If the bundle is missing, or unparcelling throws
	 * BadParcelableException, nothing changes and no callback is made.
	 */
	private void handleMusicChangedBroadcast(Intent in, String action) {	//用来处理 歌名 和 播放状态的改变
		Bundle bundle = null;
		try{
			bundle = in.getBundleExtra("updatePlaylist");
		}catch(BadParcelableException e){
			e.printStackTrace();
		}
		LogUtils.i(TAG, "bundle: "+bundle);
		if (bundle == null) {
			return;
		}
		mMusicInfo.position = bundle.getInt("POSITION");
		mMusicInfo.isPlaying = bundle.getBoolean("ISPLAYING");
		mMusicInfo.isOnline = bundle.getBoolean("ISONLINE");
		mMusicInfo.isRadio = bundle.getBoolean("isRadio", false);
		mMusicInfo.songNameArray = bundle.getStringArray("TRACKLIST");
		mMusicInfo.artistNameArray = bundle.getStringArray("ARTISTLIST");
		mMusicInfo.albumIDArray = bundle.getLongArray("ALBUMLIST");
		mMusicInfo.songIDArray = bundle.getLongArray("PLAYLIST");
		mMusicInfo.songNameCurr = bundle.getString("track");
		mMusicInfo.artistNameCurr = bundle.getString("artist");
		mMusicInfo.songIDCurr = bundle.getLong("id");
		mMusicInfo.albumIDCurr = bundle.getLong("albumId");
		mMusicInfo.isUnknownAlbum = bundle.getBoolean("isunknownalbum",false);
		// Favour fields change only when the intent carries them, so the previous values stay
		// otherwise; repeat mode below is always overwritten, with 0 and false when absent.
		if(in.hasExtra("isFavourDisable")) {
			mMusicInfo.isFavourDisable = in.getBooleanExtra("isFavourDisable", true);
		}
		if(in.hasExtra("isFavour")) {
			mMusicInfo.isFavour = in.getBooleanExtra("isFavour", false);
		}
		LogUtils.d(TAG, "handleMusicChangedBroadcast: isFavourDisable = " + mMusicInfo.isFavourDisable + " ,isFavour =  " + mMusicInfo.isFavour);
		mMusicInfo.repeatMode = in.getIntExtra("repeatMode", 0);			//应用播放模式
		mMusicInfo.repeatModeEnable = in.getBooleanExtra("repeatModeEnable", false);
		// Each change broadcast also calls startMusicService on the helper chosen at construction.
		if (mIsMusicHigherROM) {
			mAIDL.startMusicService(mContext);
		} else {
			mLocalService.startMusicService(mContext);
		}
		LogUtils.i(TAG, "isPlaying: " + mMusicInfo.isPlaying
				+ ", isOnline: "+ mMusicInfo.isOnline +",mMusicInfo.isUnknownAlbum:"+mMusicInfo.isUnknownAlbum);
		// Only state and queue changes update the play button; a meta change skips it but still
		// reaches onUpdate.
		if (MUSIC_STATE_CHANGED.equals(action) ||	//播放暂停 和 队列改变
				MUSIC_QUEUE_CHANGED.equals(action)) {
			mCallback.playMusic(mMusicInfo.isPlaying);
			// An online queue that came back fully empty also clears the card, right before
			// onUpdate.
			if (isOnlineQueueMusicCleared(mMusicInfo)) {//如果在线音乐为空 清空音乐
				mCallback.forceClearMusic();
			}
		}
		mCallback.onUpdate(mMusicInfo);			//更新界面信息 的主要回调接口		用于音乐有更新的时候
		// Local tracks get their cover through setMusicPhoto; online covers arrive through the
		// album broadcasts instead.
		if (!mMusicInfo.isOnline) {
			updateLocalMusicAlbum();
		}
	}
	
	/**
	 * Missing extras reset the mode to 0 and disable it.
	 */
	private void handleUpdateRepeatMode(Intent in, String action) {
		mMusicInfo.repeatMode = in.getIntExtra("repeatMode", 0);			//应用播放模式
		mMusicInfo.repeatModeEnable = in.getBooleanExtra("repeatModeEnable", false);
		mCallback.updateRepeatModeState();
	}
	
	/**
	 * Drops the update when its songName differs from the current track, so a favour result for
	 * the previous song cannot overwrite the new one; an intent without songName is accepted.
	 * Missing flags default to disabled and not favoured.
	 */
	private void handleUpdateFavour(Intent in, String action) {
		String songName = in.getStringExtra("songName");
		if(songName != null && !songName.equals(mMusicInfo.songNameCurr)) {
			//当前歌曲没有更新完，收到歌曲收藏广播，广播中的信息为旧数据，不处理
			LogUtils.d(TAG, "handleUpdateFavour: songName is not current , intent name = " + songName + " , current name = " + mMusicInfo.songNameCurr);
			return;
		}
		if(action != null && action.equals(ACTION_MUSIC_FAVOUR_UPDATE)) {
			String songNameMsg = in.getStringExtra("songName");
			if(songNameMsg != null && !songNameMsg.equals(mMusicInfo.songNameCurr)) {
				//当前歌曲没有更新完，收到歌曲收藏广播，广播中的信息为旧数据，不处理
				return;
			}
		}
		mMusicInfo.isFavourDisable = in.getBooleanExtra("isFavourDisable", true);
		mMusicInfo.isFavour = in.getBooleanExtra("isFavour", false);
		mCallback.updateFavourState();
	}

	/**
	 * True only for an online state with position -1, not playing and all four arrays null, which
	 * is what a bundle with ISONLINE set and no playlist produces.
	 */
	private boolean isOnlineQueueMusicCleared(MusicInfo musicInfo) {
		return musicInfo.isOnline
				&& musicInfo.position == -1
				&& !musicInfo.isPlaying
				&& musicInfo.songNameArray == null
				&& musicInfo.artistNameArray == null
				&& musicInfo.albumIDArray == null
				&& musicInfo.songIDArray == null;
	}

	/**
	 * Either reports an empty card with defBitmap or starts the async cover load. For the playlist
	 * path, a position at or beyond songIDArray.length does neither.
	 */
	private void updateLocalMusicAlbum() {
		boolean isOverseas = DreamMusicConfig.getInstance().isOverseasVersion();
		if(isOverseas) {
			if(mMusicInfo.position == -1) {
				mCallback.emptyMusic(defBitmap);
			} else {
				setMusicPhoto(mMusicInfo.songIDCurr, mMusicInfo.albumIDCurr);
			}
			return;
		}
		if (mMusicInfo.position == -1 ||
				mMusicInfo.albumIDArray == null ||
				mMusicInfo.songIDArray == null ||
				mMusicInfo.albumIDArray.length == 0 ||
				mMusicInfo.songIDArray.length == 0) {
			mCallback.emptyMusic(defBitmap);
			return;
		}
		int position = mMusicInfo.position;
		LogUtils.i(TAG, "position:"+position);
		if (position < mMusicInfo.songIDArray.length) {
			setMusicPhoto(mMusicInfo.songIDArray[position], mMusicInfo.albumIDArray[position]);
		}
	}

	/**
	 * Updates only the position, flags and arrays; current-track names, ids, favour and repeat
	 * mode are left unchanged. Without a bundle, the play button is simply set to paused.
	 */
	private void handleLocalMusicPlayCompleteBroadcast(Intent in) {
		Bundle bundle = in.getBundleExtra("updatePlaylist");
		LogUtils.i(TAG, "handleLocalMusicPlayCompleteBroadcast.. bundle: "+ bundle);
		if (bundle == null) {
			mCallback.playMusic(false);			//更新播放暂停按钮的状况
			return;
		}
		try{
			mMusicInfo.position = bundle.getInt("POSITION");
			mMusicInfo.isPlaying = bundle.getBoolean("ISPLAYING");
			mMusicInfo.isOnline = bundle.getBoolean("ISONLINE");
			mMusicInfo.songNameArray = bundle.getStringArray("TRACKLIST");
			mMusicInfo.artistNameArray = bundle.getStringArray("ARTISTLIST");
			mMusicInfo.albumIDArray = bundle.getLongArray("ALBUMLIST");
			mMusicInfo.songIDArray = bundle.getLongArray("PLAYLIST");
			mCallback.playMusic(mMusicInfo.isPlaying);	//更新播放暂停的按钮
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//加载在线音乐封面图片
	private void handleOnlineMusicAlbumBroadcastLight(Intent in) {
		// The url is stored but the runnable reads only the path; it reads the field when it runs,
		// so a newer broadcast's path wins if it arrives first.
		mOnlineAlbumPath = in.getStringExtra("path");
		mOnlineAlbumUrl = in.getStringExtra("url");
		LogUtils.i(TAG, "handleOnlineMusicAlbumLight.. mOnlineAlbumPath: "+ mOnlineAlbumPath);
		postAsyncTask(mGetAlbumBroadLightRunnable, true, 0);	//主要是进行图片加载的方式
	}
	
	/**
	 * Decodes, scales and masks on the receiver's thread rather than on WidgetTaskThread, then
	 * sends the result to mMusicHandler in msg.obj; a missing or undecodable array sends
	 * defBitmap.
	 */
	private void handleOnlineMusicAlbumBroadcast(Intent in) {			//获取在线音乐封面的方式
		Bitmap bitmap = null;
		byte[] bitArray = in.getByteArrayExtra("SMALLALBUM");
		if (bitArray != null) {						//解析方式
			bitmap = bytes2Bitmap(bitArray);
		}
		LogUtils.i(TAG, "handleOnlineMusicAlbum.. bitmap: "+ bitmap);
		if(bitmap != null) {
			bitmap = scaleImage(bitmap, cdWidth, cdHeight);
			bitmap = shadeLayer(bitmap, mixBitmap, cdWidth, cdHeight);
		}else {
			bitmap = defBitmap;
		}
		Message message = Message.obtain();
		message.obj = bitmap;
		message.what = ONLINE_MUSIC_ALBUM_FINISHED;
		mMusicHandler.sendMessage(message);
	}
	
	/**
	 * An empty array returns null without decoding; decodeByteArray also returns null when the
	 * bytes do not form an image.
	 */
	private Bitmap bytes2Bitmap(byte[] b) {
		LogUtils.i(TAG, "Bytes2Bitmap.. b.length: "+ b.length);
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Re-reads the cover for the track already stored in MusicInfo; it does nothing when position
	 * is -1, when either array is missing, or when position is out of range.
	 */
	private void handleLocalMusicAlbumBroadcast() {
		boolean isOverseas = DreamMusicConfig.getInstance().isOverseasVersion();
		if(isOverseas) {
			if(mMusicInfo.position == -1) {
				return;
			} 
			setMusicPhoto(mMusicInfo.songIDCurr, mMusicInfo.albumIDCurr);
			return;
		}
		if (mMusicInfo.position == -1||
				mMusicInfo.songIDArray == null ||
				mMusicInfo.albumIDArray == null) {
			return;
		}

		if (mMusicInfo.position < mMusicInfo.songIDArray.length &&
				mMusicInfo.position < mMusicInfo.albumIDArray.length) {
			setMusicPhoto(mMusicInfo.songIDArray[mMusicInfo.position], mMusicInfo.albumIDArray[mMusicInfo.position]);
		}
	}
	
	/**
	 * With removeBefore, a pending copy of the same Runnable is removed first, so re-posting
	 * replaces it. A delay of 0 posts at once, a positive delay posts later, and a negative delay
	 * posts nothing.
	 */
	public void postAsyncTask(Runnable command, boolean removeBefore, long delayMillis) {
		if (removeBefore) {
			WidgetTaskThread.getWidgetTaskThread().removeTask(command);
		}
		if (delayMillis == 0) {
			WidgetTaskThread.getWidgetTaskThread().postTask(command);//加入一个队列
		}
		if (delayMillis > 0) {
			WidgetTaskThread.getWidgetTaskThread().postTaskDelayed(command, delayMillis);
		}
	}
	
	/**
	 * Dispatches purely on the action; registered without a scheduler, onReceive runs on the app's
	 * main thread, so every handler here runs there unless it posts work elsewhere.
	 */
	public class MusicBroadcastReceiver extends BroadcastReceiver {			//接受一些消息事件
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "action = " + action);
			if(MUSIC_STATE_CHANGED.equals(action) || 		//状态改变
					MUSIC_META_CHANGED.equals(action) ||	//元件改变
					MUSIC_QUEUE_CHANGED.equals(action)) {
				handleMusicChangedBroadcast(intent, action);		//各种音乐改变广播 都可以监听到
			} else if (ACTION_MUSIC_ALBUM_UPDATE.equals(action)) {
				handleOnlineMusicAlbumBroadcast(intent);
			} else if (ACTION_MUSIC_ALBUM_UPDATE_LIGHT.equals(action)) {
				handleOnlineMusicAlbumBroadcastLight(intent);
			} else if (MUSIC_PLAY_COMPLETE.equals(action)) {
				handleLocalMusicPlayCompleteBroadcast(intent);
			} else if (MUSIC_FORCE_CLEAR.equals(action) ||
					MUSIC_FORCE_CLEAR_O.equals(action) ||
					MUSIC_KILL_SERVICE.equals(action)) {
				handleMusicClear();
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
					Intent.ACTION_MEDIA_EJECT.equals(action) ||
					Intent.ACTION_MEDIA_REMOVED.equals(action)) {
				handleStorageBroadcast();
			} else if (ACTION_MUSIC_PHOTO_UPDATE.equals(action)) {
				handleLocalMusicAlbumBroadcast();		//本地音乐图片的更新改变
			} else if (RINGCLIP_CHANGED.equals(action)) {
				// Debounce: each ringtone broadcast cancels the pending query and re-arms it for
				// 200 ms, so a burst triggers one query 200 ms after the last broadcast.
				mMusicHandler.removeMessages(MUSIC_QUERY); 	//处理铃声改变的广播事件
				mMusicHandler.sendEmptyMessageDelayed(MUSIC_QUERY, 200);
			} else if (ACTION_MUSIC_REPEAT_MODE_UPDATE.equals(action)) {
				handleUpdateRepeatMode(intent, action);		//处理播放模式的改变
			} else if (ACTION_MUSIC_FAVOUR_UPDATE.equals(action)) {
				handleUpdateFavour(intent, action);			//处理喜爱的加入 音乐卡片形式
			}
		}
	}

	/**
	 * Receives every UI update. Calls made from mMusicHandler arrive on the handler's thread, and
	 * the rest come straight from the receiver's onReceive; each MusicInfo argument is the shared
	 * live instance.
	 */
	public interface MusicCallback {		//介于高层和底层之间
		public void onUpdate(MusicInfo musicInfo);//view更新
		public void updateQueryData(MusicInfo musicInfo);
		public void localImageUpdate(MusicInfo musicInfo);
		public void onlineImageUpdate(MusicInfo musicInfo);
		public void playMusic(boolean playMusic);
		public void updateRepeatModeState();
		public void updateFavourState();	//更新状态 
		public void emptyMusic(Bitmap bmp);
		public void forceClearMusic();	
		public void storageState();
	}
}
