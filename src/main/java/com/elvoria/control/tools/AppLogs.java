/*
 * Gates Android logcat output on AppState.debuggable, so nothing is printed unless that flag is
 * set. The exception helpers print a whole stack trace under a fixed tag. All message helpers pass
 * through logByLevel, which maps an android.util.Log priority constant to the matching Log call.
 * The two static fields hold a level and a type from the nested enums and start at NONE.
 */
package com.elvoria.control.tools;

import android.util.Log;

import com.elvoria.control.config.AppState;

public final class AppLogs {
	static LogsLevel logsLevel = LogsLevel.NONE;
	static LogsType logsType = LogsType.NONE;

	/**
	 * Prints the full stack trace under the tag "telrivio", and only when AppState.debuggable is
	 * set.
	 */
	public static void logError(Exception ex) {
		if (AppState.debuggable) {
			Log.e("telrivio", android.util.Log.getStackTraceString(ex));
		}
	}

	/**
	 * Same output as logError: the full stack trace under "telrivio", only when debuggable.
	 */
	public static void logStackTrace(Exception ex) {
		if (AppState.debuggable) {
			Log.e("telrivio", android.util.Log.getStackTraceString(ex));
		}
	}


	public static void logWarning(String tag, String message) {
		logByLevel(android.util.Log.WARN, tag, message);
	}


	public static void logWarningWithTag(String tag, String message) {
		logByLevel(android.util.Log.WARN, tag, message);
	}

	public static void logWarning(String message) {
		// Passes an empty string as the tag, so these lines appear with no tag in logcat.
		logByLevel(android.util.Log.WARN, "", message);
	}

	public static void logWarningTelrivio(String message) {
		logByLevel(android.util.Log.WARN, "telrivio", message);
	}

	public static void logErrorTelrivio(String message) {
		logByLevel(android.util.Log.ERROR, "telrivio", message);
	}

/**
	 * 按Log级别打印日志
	 * 
	 * @param level
	 *            Logs级别
	 * @param tag
	 *            Tag
	 * @param message
	 *            需要打印的日志
	 */
	public static void logByLevel(int level, String tag, String message) {
		// A null message is dropped without output, because the platform log calls take a non-null
		// message.
		if (!AppState.debuggable || message == null) {
			return;
		}
		switch (level) {
		case android.util.Log.ERROR:
			android.util.Log.e(tag, message);
			break;
		case android.util.Log.WARN:
			android.util.Log.w(tag, message);
			break;
		case android.util.Log.INFO:
			android.util.Log.i(tag, message);
			break;
		case android.util.Log.DEBUG:
			android.util.Log.d(tag, message);
			break;
		case android.util.Log.VERBOSE:
			android.util.Log.v(tag, message);
			break;
		// Any priority outside the five handled ones, such as Log.ASSERT (7), is printed as a
		// warning.
		default:
			android.util.Log.w(tag, message);
			break;
		}
	}

	/**
	 * 日志类型
	 * 
	 */
	public static enum LogsType {

		NONE(0),
		Socket_comm(1),
		Comm(2),
		UI(3),
		Normal(4);

		private int code = 0;

		public final int getCode() {
			return code;
		}

		LogsType(int _code) {
			this.code = _code;
		}

		/**
		 * Linear scan over the constants by numeric code; an unknown code, for example 9, returns
		 * NONE rather than throwing as valueOf would.
		 */
		public static LogsType valueOfDefault(int code) {
			for (LogsType type : LogsType.values()) {
				if (type.getCode() == code) {
					return type;
				}
			}
			return NONE;
		}
	}

	/**
	 * Logs级别
	 */
	public static enum LogsLevel {

		NONE(0),
		Program(1),
		Comm(2),
		UI(3),
		Normal(4),
		All(5);

		private int code = 0;

		public final int getCode() {
			return code;
		}

		LogsLevel(int _code) {
			this.code = _code;
		}

		/**
		 * Same lookup as in LogsType: an unmatched code such as -1 gives NONE.
		 */
		public static LogsLevel valueOfDefault(int code) {
			for (LogsLevel level : LogsLevel.values()) {
				if (level.getCode() == code) {
					return level;
				}
			}
			return NONE;
		}

	}
}
