/*
 * Writes info, debug and error messages to Android's Log, but only after set(true), since logging
 * starts disabled. Every message goes out under the fixed tag "IVY", and the caller's tag becomes
 * a prefix in the message text. The many overloads funnel into three private writers that share
 * one formatter, and printStackTrace sends frames of the current stack through debug.
 */
package com.calnoria.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtil {
	private static boolean enabled = false;
	private static final String DEFAULT_LOG_TAG = "IVY";

	public static void set(boolean enable) {
		enabled = enable;
	}

	public static void info(String pLogText) {
		info(null, pLogText);
	}

	public static void info(String tag, String pLogText) {
		logInfo(tag, pLogText);
	}

	public static void debug(String pLogText) {
		debug(null, pLogText);
	}

	public static void debug(String tag, String pLogText) {
		logDebug(tag, pLogText);
	}

    public static void error(String pLogText, Throwable pThrowable) {
        error("", pLogText, pThrowable);
    }

	public static void error(String tag, String pLogText) {
		error(tag, pLogText, null);
	}

	public static void error(String pError) {
		error("", pError, null);
	}

	public static void error(String tag, String pLogText, Throwable pThrowable) {
		logError(tag, pLogText, pThrowable);
	}

	private static void logInfo(String tag, String pMessage) {
		// Logging is checked here, so a disabled logger still runs the public overloads but
		// formats nothing.
		if(enabled) Log.i(DEFAULT_LOG_TAG, formatMessage(tag, pMessage));
	}

	private static void logDebug(String tag, String pMessage) {
		if (enabled) Log.d(DEFAULT_LOG_TAG, formatMessage(tag, pMessage));
	}

	private static void logError(String tag, String pMessage, Throwable pThrowable) {
		if (enabled) {
			if (pThrowable == null) {
				Log.e(DEFAULT_LOG_TAG, formatMessage(tag, pMessage));
			} else {
				Log.e(DEFAULT_LOG_TAG, formatMessage(tag, pMessage), pThrowable);
			}
		}
	}

	private static String formatMessage(String tag, String message) {
		String formattedMessage = "";
		// A null tag adds no prefix, but the error overloads pass "", which gives " : message"
		// because only null is skipped.
		formattedMessage += tag == null ? "" : tag + " : ";
        formattedMessage += message == null ? "" : message;
        return formattedMessage;
	}

	public static void printStackTrace(String tag, int



			depth) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		// The first three stack entries are skipped, and depth is clamped to what is left. For
		// example, 10 entries with depth 20 give end 7 and copy indices 3 to 9.
		int end = ste.length-3 < depth ? ste.length-3:depth;
		// A negative depth makes the range end before it starts, which Arrays.copyOfRange rejects
		// with IllegalArgumentException.
		for (StackTraceElement step : Arrays.copyOfRange(ste, 3, 3+end)) {
			debug(tag, String.format("%s:%s:%d",step.getClassName(), step.getMethodName(), step.getLineNumber()));
		}
	}

}
