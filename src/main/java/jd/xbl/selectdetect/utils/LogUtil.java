package jd.xbl.selectdetect.utils;

import android.util.Log;

import jd.xbl.selectdetect.BuildConfig;

/**
 * Log output that is written only in debug builds.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
