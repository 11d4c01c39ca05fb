/*
 * Static logging hooks that callers invoke with no arguments, for example ImportSettingTask on an
 * IOException; calling any of them has no effect.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

/**
 * The app's debug log. Its callers pass nothing to log, so every method is empty and
 * debugging stays off.
 */
public final class DebugLog {

	public static boolean isDebug() {
		// Always false, so a branch guarded by isDebug never runs.
		return false;
	}

	public static void debug() {
	}

	public static void error() {
	}

	public static void flush() {
	}

	public static void info() {
	}

	public static void log() {
	}

	public static void logError() {
	}

	public static void logException() {
	}

	public static void logMissing() {
	}

	public static void logMissingPath() {
	}

	public static void logTrace() {
	}

	public static void printDebug() {
	}

	public static void printError() {
	}

	public static void trace() {
	}

	public static void traceCall() {
	}

	public static void verbose() {
	}

	public static void warn() {
	}
}
