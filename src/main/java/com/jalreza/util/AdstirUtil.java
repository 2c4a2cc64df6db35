/*
 * Static helpers for ad requests: a per-install ID kept in the app's private "adstir" preferences,
 * the device's first non-loopback IPv4 address, and whether a network connection is active.
 */
package com.jalreza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * <p>広告サーバーへの問い合わせに使うユーティリティです。</p>
 */
public class AdstirUtil {
	private static final String PREF_NAME = "adstir";
	private static final String PREF_UID = "uid";

	/**
	 * <p>インストールごとのIDを返します。初回に生成し、SharedPreferencesに保存します。</p>
	 */
	public static synchronized String getUIID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uid = pref.getString(PREF_UID, null);
		// The first call creates a random UUID and stores it with commit, which writes
		// synchronously. The method is synchronized so that two threads can't each create and
		// store a different ID.
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			pref.edit().putString(PREF_UID, uid).commit();
		}
		return uid;
	}

	/**
	 * <p>ループバック以外の最初のIPv4アドレスを返します。ない場合はnullです。</p>
	 */
	public static String getIPv4() throws SocketException {
		// Walks interfaces and their addresses in enumeration order and returns the first IPv4
		// address that isn't loopback, so the result depends on that order. IPv6 addresses are
		// skipped.
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
				if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
					return addr.getHostAddress();
				}
			}
		}
		return null;
	}

	/**
	 * <p>ネットワークに接続されている場合はtrueを返します。</p>
	 */
	public static boolean networkStateCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network (null info) counts as offline, and so does a network that is
		// present but not connected.
		return info != null && info.isConnected();
	}
}
