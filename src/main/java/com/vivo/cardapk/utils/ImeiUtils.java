/*
 * Works out one device IMEI by trying a chain of reflective sources in order and caching the first
 * non-empty answer in mImei for the life of the process. When the class loads, the static block
 * decides isMulSimCard from the platform property and API level, and getImei later uses it to
 * choose a per-platform slot-0 lookup. getSystemProperties reads hidden system properties, and
 * LogUtils also calls it to set its debug flags. On the failures they catch, the helpers log or
 * print the error and return an empty string or false, so getImei moves on to the next source.
 */
package com.vivo.cardapk.utils;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Describe:获取双卡IMEI
 */
public class ImeiUtils {
	/**
	 * True when the property value contains "CTCC"; getImei then tries the ITelephony route ahead
	 * of the multi-SIM lookups.
	 */
	private static final boolean IS_CDMA_DEVICE = getSystemProperties(
			"ro.vivo.op.entry", "no").contains("CTCC");
	private static final String MTK_PLATFORM = "MTK";
	private static final String QCOM_PLATFORM = "QCOM";
	private static final String PLATFORM_TAG = "ro.vivo.product.solution";
	private static final int LOLLIPOP = 21;
	private static final int LOLLIPOP_MR1 = 22;
	private static final String TAG = "ImeiUtis";
	private static boolean isMulSimCard = false;

	/**
	 * These fields must stay above the static block: static initialisers run in textual order, so
	 * isQcom and isMtk are already set when the block reads them.
	 */
	private static String PLATFORM_INFO = getSystemProperties(PLATFORM_TAG, "");
	private static boolean isQcom = QCOM_PLATFORM.equals(PLATFORM_INFO);
	private static boolean isMtk = MTK_PLATFORM.equals(PLATFORM_INFO);

	/**
	 * Cache for getImei; once it is non-empty, including the fixed fallback, later calls return it
	 * without querying again.
	 */
	private static String mImei = "";
	static {
		// Below API 21 multi-SIM support is probed through platform-specific hidden classes; any
		// platform other than isMtk or isQcom leaves isMulSimCard false.
		if (Build.VERSION.SDK_INT < LOLLIPOP) {
			if (isMtk) {
				try {
					Class<?> clz = Class.forName("com.mediatek.common.featureoption.FeatureOption");
					Field field = clz.getDeclaredField("MTK_GEMINI_SUPPORT");
					field.setAccessible(true);
					// Reads the MTK_GEMINI_SUPPORT flag by reflection; a missing class or field
					// lands in the catch and leaves isMulSimCard false.
					isMulSimCard = field.getBoolean(clz.newInstance());
					field = clz.getDeclaredField("MTK_VT3G324M_SUPPORT");
					field.setAccessible(true);
				} catch (Exception e) {
					LogUtils.e(TAG, "Exception " + e.getMessage());
				}
			} else if (isQcom) {
				isMulSimCard = false;
				try {
					// Asks the MSimTelephonyManager singleton whether multi-SIM is enabled.
					Class<?> clz = Class.forName("android.telephony.MSimTelephonyManager");
					Method getDefault = clz.getMethod("getDefault");
					if (getDefault != null) {
						Object inst = getDefault.invoke(null);
						Method method = clz.getMethod("isMultiSimEnabled");
						if (method != null) {
							isMulSimCard = (Boolean) method.invoke(inst);
						}
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "Exception qcom error" + e.getMessage());
				}
			}
		} else {
			// From API 21 the hidden TelephonyManager check is used whatever the platform.
			isMulSimCard = isMultiSimEnabled();
		}
		LogUtils.d(TAG, "isMtk " + isMtk + " isMulSimCard " + isMulSimCard);
	}

	/**
	 * 获得IMEI
	 */
	public static String getImei(Context context) {
		// A cached value returns at once, so the context passed on later calls is ignored.
		if (!TextUtils.isEmpty(mImei)) {
			return mImei;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// From API 22 the FtTelephonyAdapter lookup for slot 0 is tried first.
		if (Build.VERSION.SDK_INT >= LOLLIPOP_MR1) {
			mImei = funtouchSDKImei(context);
		}
		if (TextUtils.isEmpty(mImei)) {
			// The CDMA route takes precedence; with isMulSimCard true, any platform other than
			// isMtk goes to the MSimTelephonyManager lookup for slot 0.
			if (IS_CDMA_DEVICE) {
				mImei = getImei1OfCdma();
			} else if (isMulSimCard) {
				if (isMtk) {
					mImei = getDeviceIdOfMtk(0);
				} else {
					mImei = getDeviceIdOfQcom(0);
				}
			}
		}

		if (TextUtils.isEmpty(mImei)) {
			// Stays -1 if the reflective call fails, which the next block treats like a
			// single-slot phone.
			int phoneCount = -1;
			try {
				Method getPhoneCount = tm.getClass().getMethod("getPhoneCount");
				boolean isAccess = getPhoneCount.isAccessible();
				getPhoneCount.setAccessible(true);
				phoneCount = Integer.parseInt(String.valueOf(getPhoneCount.invoke(tm)));
				getPhoneCount.setAccessible(isAccess);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			try {
				// Example: phoneCount -1 or 1 calls getImei() with no slot; 2 calls getImei(0) for
				// the first slot.
				if (phoneCount <= 1) {
					Method getImei = tm.getClass().getMethod("getImei");
					boolean isAccess = getImei.isAccessible();
					getImei.setAccessible(true);
					// A null result counts as empty, so the later fallbacks still run.
					mImei = (String) getImei.invoke(tm);
					getImei.setAccessible(isAccess);
				} else {
					Method getImei = tm.getClass().getMethod("getImei",
							int.class);
					boolean isAccess = getImei.isAccessible();
					getImei.setAccessible(true);
					mImei = (String) getImei.invoke(tm, 0);
					getImei.setAccessible(isAccess);
				}
			} catch (NoSuchMethodException e) {
				LogUtils.e(TAG, e.toString());
			} catch (IllegalAccessException e) {
				LogUtils.e(TAG, e.toString());
			} catch (IllegalArgumentException e) {
				LogUtils.e(TAG, e.toString());
			} catch (InvocationTargetException e) {
				LogUtils.e(TAG, e.toString());
			}
		}

		if (TextUtils.isEmpty(mImei)) {
			try {
				// Last platform source; a SecurityException is printed and the fixed literal below
				// is used instead.
				mImei = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(mImei)) {
			// Non-empty fixed literal; because it is stored in mImei, a failed first lookup is
			// never retried in this process.
			mImei = "123456789012345";
		}
		return mImei;
	}

	/**
	 * Reads a hidden system property by reflection. Returns defaultValue only if the reflective
	 * call throws; if the call succeeds, its result is returned as is.
	 */
	public static String getSystemProperties(String key, String defaultValue) {
		String value = defaultValue;
		try {
			// 通过反射重新映射，调用系统隐藏的类和方法
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] { String.class });
			value = (String) getMethod.invoke(classType, new Object[] { key });
		} catch (Exception e) {
			LogUtils.d(TAG, "getSystemProperties e = " + e);
		}
		return value;
	}

	/**
	 * Gets the telephony binder from ServiceManager, wraps it with ITelephony$Stub.asInterface and
	 * calls its no-argument getImei; returns "" when the proxy is null or one of the caught
	 * reflective errors occurs.
	 */
	private static String getImei1OfCdma() {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", new Class<?>[] { String.class });
			Object remoteService = getService.invoke(null, new Object[] { Context.TELEPHONY_SERVICE });
			Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
			Method asInterface = stub.getMethod("asInterface", new Class<?>[] { IBinder.class });
			Object iTelephony = asInterface.invoke(null, new Object[] { remoteService });
			if (iTelephony != null) {
				Method getImei = iTelephony.getClass().getMethod("getImei");
				return (String) getImei.invoke(iTelephony);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Slot-indexed lookup through the TelephonyManagerEx singleton; any exception yields "".
	 */
	private static String getDeviceIdOfMtk(int slot) {
		String deviceId = "";
		try {
			Class<?> clz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
			Method getDefault = clz.getMethod("getDefault");
			if (getDefault != null) {
				Object inst = getDefault.invoke(null);
				Method method = clz.getMethod("getDeviceId", int.class);
				if (method != null) {
					deviceId = (String) method.invoke(inst, slot);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		}
		return deviceId;
	}

	/**
	 * Same pattern as the TelephonyManagerEx lookup, but through MSimTelephonyManager; any
	 * exception yields "".
	 */
	private static String getDeviceIdOfQcom(int slot) {
		String deviceId = "";
		try {
			Class<?> clz = Class.forName("android.telephony.MSimTelephonyManager");
			Method getDefault = clz.getMethod("getDefault");
			if (getDefault != null) {
				Object inst = getDefault.invoke(null);
				Method method = clz.getMethod("getDeviceId", int.class);
				if (method != null) {
					deviceId = (String) method.invoke(inst, slot);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		}
		return deviceId;
	}
	/**
	 * Calls the hidden static TelephonyManager.getDefault and then isMultiSimEnabled on it; any
	 * exception yields false. The local variable shadows the static field, which the static block
	 * assigns from this return value.
	 */
	private static boolean isMultiSimEnabled() {
		boolean isMulSimCard = false;
		try {
			Class<?> clz = Class.forName("android.telephony.TelephonyManager");
			Method getDefault = clz.getMethod("getDefault");
			if (getDefault != null) {
				Object inst = getDefault.invoke(null);
				Method method = clz.getMethod("isMultiSimEnabled");
				if (method != null) {
					isMulSimCard = (Boolean) method.invoke(inst);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		}
		return isMulSimCard;
	}
	/**
	 * Gets an object from FtTelephonyAdapter.getFtTelephony(context) and calls its getImei(int)
	 * for slot 0; returns "" if that object is null or anything throws.
	 */
	private static String funtouchSDKImei(Context context) {
		String imei = "";
		int slotId = 0;
		try {
			Class<?> clz = Class.forName("android.telephony.FtTelephonyAdapter");
			Method method = clz.getMethod("getFtTelephony", Context.class);
			if (method != null) {
				Object ftTelephony = method.invoke(null, context);
				if (ftTelephony != null) {
					Method getImei = ftTelephony.getClass().getMethod("getImei", int.class);
					imei = (String) getImei.invoke(ftTelephony, slotId);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		}
		return imei;
	}
}
