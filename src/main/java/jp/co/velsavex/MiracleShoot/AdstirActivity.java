/*
 * Extends the game activity by laying a full-window FrameLayout over the content and placing an
 * AdServerView banner at the bottom edge of that layout. The orientation seen at creation is kept
 * in isPortrait.
 */
package jp.co.velsavex.MiracleShoot;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalreza.adserver.AdServerView;

/**
 * <p>adstir用のActivityを継承するためのクラスです。</p>
 * <p>画面の上に広告用のFrameLayoutを重ね、下端にバナーを表示します。</p>
 */
public class AdstirActivity extends VelsavexActivity {
	/** 広告を重ねるためのFrameLayout **/
	protected FrameLayout mFramelayout;
	/** 縦持ちの場合はtrue **/
	protected boolean isPortrait;

	/**
	 * <p>onCreateです。</p>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		mFramelayout = new FrameLayout(this);
		// addContentView appends to the window's content view rather than replacing it, so the
		// FrameLayout overlays whatever the parent's onCreate set.
		addContentView(mFramelayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		AdServerView adView = new AdServerView(this);
		adView.setParam(_MEDIA_CODE_ADSTIR, 1);
		// MATCH_PARENT width, WRAP_CONTENT height and Gravity.BOTTOM pin the banner across the
		// bottom edge of the overlay.
		mFramelayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
}
