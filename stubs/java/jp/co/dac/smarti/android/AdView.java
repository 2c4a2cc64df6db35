// Stand-in for the AdPapri ad network SDK's ad view: a View that inflates from XML. No ad network is
// reachable here, so loadAd() answers onAdNothing(); showAd, hideAd and cancel change nothing else.
package jp.co.dac.smarti.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (listener != null) {
			listener.onAdNothing();
		}
	}

	public void showAd() {
	}

	public void hideAd() {
	}

	public void cancel() {
	}
}
