// Stand-in for the AdPapri ad network SDK's listener.
package jp.co.dac.smarti.android;

public interface AdViewListener {
	void onInteractiveAdExpand();

	void onAdLoaded();

	void onAdNothing();

	void onException(Exception ex);
}
