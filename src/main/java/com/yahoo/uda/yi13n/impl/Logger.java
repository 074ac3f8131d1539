/*
 * Static logging facade with android.util.Log-style signatures, used by LogDirect and
 * NetworkSerializer. Each call reads YI13NImpl.sEnableConsoleLogging at that moment, so changing
 * the flag takes effect on the next call. Callers still build their message strings, such as
 * LogDirect's full URL, because arguments are evaluated before the call.
 */
package com.yahoo.uda.yi13n.impl;

import android.util.Log;

// Only the wtf methods write to the console; the other levels just read the flag.
public class Logger {
	public static void d(String tag, String msg) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void e(String tag, String msg) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void i(String tag, String msg) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void v(String tag, String msg) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void w(String tag, String msg) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void wtf(String tag, String msg) {
		// Depending on system configuration, Log.wtf can record a report or end the process, so
		// enabling the flag changes wtf behaviour.
		if (YI13NImpl.sEnableConsoleLogging) Log.wtf(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void e(String tag, String msg, Throwable tr) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void i(String tag, String msg, Throwable tr) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void v(String tag, String msg, Throwable tr) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void w(String tag, String msg, Throwable tr) {
		boolean enabled = YI13NImpl.sEnableConsoleLogging;
	}

	public static void wtf(String tag, Throwable tr) {
		if (YI13NImpl.sEnableConsoleLogging) Log.wtf(tag, tr);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		if (YI13NImpl.sEnableConsoleLogging) Log.wtf(tag, msg, tr);
	}
}
