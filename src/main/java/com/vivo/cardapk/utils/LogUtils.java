/*
 * Wraps VLog with level-named helpers that prefix tags with MUSIC_TAG and skip null or empty
 * messages, plus a chunked logger for long text and a helper that writes a string to a file. DEBUG
 * and SYSTEM_LOG_OPEN are read once at class load through ImeiUtils.getSystemProperties; DEBUG
 * gates s and how much sd logs.
 */
package com.vivo.cardapk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import vivo.util.VLog;

public class LogUtils {
    private static final String MUSIC_TAG = "BBKMusic/";

	/**
	 * True when property debug.music is "1" or the build type is "eng".
	 */
	public final static boolean DEBUG = "1".equals
			(ImeiUtils.getSystemProperties("debug.music","0")) || "eng".equals
			(Build.TYPE);
	public final static boolean SKIN_DEBUG = false;
	public final static boolean SYSTEM_LOG_OPEN = "yes"
			.equals(ImeiUtils.getSystemProperties("persist.sys.log.ctrl", "no"));

	/**
	 * Unlike the other helpers, logs the tag without the MUSIC_TAG prefix, and only when DEBUG is
	 * true.
	 */
	public static void s(String tag, String msg){
		if(DEBUG && !TextUtils.isEmpty(msg)) {
			VLog.d(tag, msg);
		}
	}

	public static void i(String tag, String msg){
		if(!TextUtils.isEmpty(msg)) {
			VLog.i(MUSIC_TAG+tag, msg);
		}
	}

	/**
	 * Both parts must be non-empty; outside DEBUG only msg1 is logged, so msg2 can carry detail
	 * kept out of non-debug logs.
	 */
	public static void sd(String tag, String msg1, String msg2){
		if(TextUtils.isEmpty(msg2) || TextUtils.isEmpty(msg1))return;
		if(DEBUG) {
			VLog.d(MUSIC_TAG+tag, msg1 + msg2);
		} else {
			VLog.d(MUSIC_TAG+tag, msg1);
		}
	}

	public static void d(String tag, String msg){
		if(!TextUtils.isEmpty(msg)) {
			VLog.d(MUSIC_TAG+tag, msg);
		}
	}

	public static void d(String tag, String msg, Exception e){
		if(!TextUtils.isEmpty(msg)) {
			VLog.d(MUSIC_TAG+tag, msg, e);
		}
	}

	public static void v(String tag, String msg){
		if(!TextUtils.isEmpty(msg)) {
			VLog.v(MUSIC_TAG+tag, msg);
		}
	}

	/**
	 * 分段打印，每段最多4000个字符
	 */
	public static void show(String tag, String msg) {
		if (msg == null) {
			return;
		}
		msg = msg.trim();
		int index = 0;
		int maxLength = 4000;
		int length = msg.length();
		// Example: a 9000-character message logs chunks 0-4000, 4000-8000 and 8000-9000; each
		// chunk is trimmed again, and an all-blank message logs nothing.
		while (index < length) {
			//剩下不足4000
			String sub;
			if (msg.length() <= index + maxLength) {
				sub = msg.substring(index);
			} else {
				sub = msg.substring(index, index + maxLength);
			}

			index += maxLength;
			VLog.d(MUSIC_TAG+tag, sub.trim());
		}
	}
	
	public static void w(String tag, String msg){
		if(!TextUtils.isEmpty(msg)) {
			VLog.w(MUSIC_TAG+tag, msg);
		}
	}

	public static void w(String tag, String msg, Exception e){
		if(!TextUtils.isEmpty(msg)) {
			VLog.w(MUSIC_TAG+tag, msg, e);
		}
	}
	
	public static void e(String tag, String msg) {
		if(!TextUtils.isEmpty(msg)) {
			VLog.e(MUSIC_TAG+tag, msg);
		}
	}

	/**
	 * Unlike e(tag, msg), passes msg to VLog even when it is null or empty.
	 */
	public static void e(String tag, String msg, Throwable e) {
		VLog.e(MUSIC_TAG+tag, msg, e);
	}


	/**
	 * Overwrites the named file under the app's external files directory with jsonData as UTF-8;
	 * null data or name returns without writing, and IO errors are only printed.
	 */
	public static void saveJsonDataToFile(Context context, String jsonData, String fileName) {
		if(jsonData == null || fileName == null) return;
		File destFile = new File(context.getExternalFilesDir(null), fileName);
		if (!destFile.exists()) {
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(destFile, false), "UTF-8"));
			bw.write(jsonData);
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bw != null){
				try {
					// Closing the writer flushes the buffered text; without it the file could be
					// left empty.
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
