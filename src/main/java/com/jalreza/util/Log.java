/*
 * Thin wrapper that forwards info messages to android.util.Log under the given tag.
 */
package com.jalreza.util;

/**
 * <p>android.util.Logへ出力するログクラスです。</p>
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
