/*
 * Base class for ad-network adapters: the host sets an AdServerListener, calls createView to build
 * an ad view of the given width and height with extra settings, and calls destroy to release it.
 * Subclasses report the result through recived or failed, which do nothing while no listener is
 * set.
 */
package com.jalreza;

import android.app.Activity;
import android.view.View;

import com.jalreza.adserver.AdServerListener;

import java.util.Map;

/**
 * <p>広告ネットワークのアダプターの基底クラスです。</p>
 * <p>メディエーションがリスナーを設定し、createViewで広告を生成し、destroyで破棄します。</p>
 */
public abstract class AdapterBase {
	/**
	 * Null until setListener is called; a later call replaces it, so only the latest listener
	 * hears results.
	 */
	private AdServerListener listener;

	public void setListener(AdServerListener listener) {
		this.listener = listener;
	}

	protected abstract View createView(Activity activity, Map<String, String> extra, int width, int height);

	protected abstract void destroy(View view);

	/** 広告を受信したことをリスナーに通知します。 */
	protected void recived() {
		if (listener != null) {
			listener.onReceived();
		}
	}

	/** 広告の取得に失敗したことをリスナーに通知します。 */
	protected void failed() {
		if (listener != null) {
			listener.onFailed();
		}
	}
}
