/*
 * Callback pair through which an ad load reports whether an ad was received or the load failed.
 */
package com.jalreza.adserver;

/**
 * <p>広告の受信結果を受け取るリスナーです。</p>
 */
public interface AdServerListener {
	void onReceived();

	void onFailed();
}
