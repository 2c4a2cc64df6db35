/*
 * Builds four icon-ad panels on top of the inherited frame layout and runs two IconLoader
 * instances through the activity lifecycle. onCreate calls initIconAd, which creates both loaders
 * and every panel, then stacks the panels in one RelativeLayout that is added to mFramelayout.
 * Each panel is split into cells, and each cell is passed with one of the two loaders to a new
 * Asta instance. Loading starts in onResume and stops in onPause, so the loaders run only while
 * the activity is in the foreground. The panel fields are static, so each onCreate replaces the
 * views the class holds.
 */
package jp.co.velsavex.MiracleShoot;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.maru.mrd.IconLoader;

/**
 * <p>asta用のActivityを継承するためのクラスです。</p>
 *
 */
public class AstaActivity extends AdstirActivity {
	private static final String TAG = "AstaActivity";
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	/** タイトル画面、Asta用タイトル写真用のLinearLayout **/
	protected static LinearLayout iconAdView;
	protected static LinearLayout iconAdViewLeft;
	protected static LinearLayout iconAdViewRight;
	protected static LinearLayout iconAdViewHouseAd;
	private IconLoader<Integer> iconAdTitle;	//goodiaのプロモーションID
	private IconLoader<Integer> iconAdEnding;	//Asta側のプロモーションID
	
	
	/**
	 * <p>コンストラクタです。</p>
	 */
	public AstaActivity() {
		
	}
	
	/**
	 * <p>onCreateです。</p>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout adMain = new RelativeLayout(this);
		
		// initIconAd has to run before these addView calls because it assigns all four panel
		// fields; calling addView first would pass null views.
		initIconAd();
		// RelativeLayout draws its children in the order they are added, so where panels overlap
		// the later ones here are drawn over the earlier ones.
		adMain.addView(iconAdViewHouseAd);
		adMain.addView(iconAdView);
		adMain.addView(iconAdViewRight);
		adMain.addView(iconAdViewLeft);
		mFramelayout.addView(adMain);
	}
	
	/**
	 * <p>onStartです。</p>
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * <p>onStopです。</p>
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * <p>onDestroyです。</p>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * <p>onResumeです。</p>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both loaders exist here because the lifecycle runs onCreate, and with it initIconAd,
		// before the first onResume.
		iconAdTitle.startLoading();
		iconAdEnding.startLoading();
	}


	/**
	 * <p>onPauseです。</p>
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		iconAdTitle.stopLoading();
		iconAdEnding.stopLoading();
	}
	
	/**
	 * <p>asta用の画像広告を生成するメソッドです。</p>
	 * <p>本ソースでは、バナーの表示サイズを[端末のdpi*0.5f+0.5f]の設定がされています。</p>
	 */
	private void initIconAd() {
		
		iconAdTitle = new IconLoader<Integer>(_MEDIA_CODE_TITLE,this);
		iconAdEnding = new IconLoader<Integer>(_MEDIA_CODE_ENDING,this);
		iconAdTitle.setRefreshInterval(15);
		iconAdEnding.setRefreshInterval(15);
		// Icon size in pixels is half the screen dpi, rounded: at 320 dpi, 0.5*320+0.5 = 160.5,
		// which truncates to 160.
		int iconAdSize = (int)(0.5f*getDpi() + 0.5f);
		
		/** 横幅いっぱいに広がるLinearLayoutです **/
		iconAdViewHouseAd = new LinearLayout(this);
		/** 中央に表示するLinearLayoutです **/
		iconAdView = new LinearLayout(this);
		
		RelativeLayout.LayoutParams calObjLayOut = new RelativeLayout.LayoutParams(FP, iconAdSize);
		iconAdViewHouseAd.setGravity(Gravity.CENTER_HORIZONTAL);
		iconAdViewHouseAd.setLayoutParams(calObjLayOut);
		// The house-ad row gets 5 cells in portrait and 7 in landscape, and all of them use the
		// title loader.
		int iconAdForCount = (isPortrait)?5:7;	//縦持ちの場合は5個、横持ちの場合は7個
		for(int i = 0;i < iconAdForCount;i++) {
			LinearLayout calObjSubLayOut = new LinearLayout(this);
			// A width of 1 with weight 1.0 makes the horizontal row share its width evenly among
			// the cells; for example, 5 cells in a 720px row get about 144px each.
			LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(1,iconAdSize,1.0f);
			calObjSubLayOut.setLayoutParams(calSubObjLayOut);
			// The Asta instance is not stored here; it receives the cell and the title loader.
			new Asta(this,calObjSubLayOut,iconAdTitle);
			iconAdViewHouseAd.addView(calObjSubLayOut);
		}
		iconAdViewHouseAd.setVisibility(View.GONE);
		
		
		if(isPortrait){
			// The panel is twice the icon height, and the top padding of one icon size set below
			// leaves one icon height for the row of four cells.
			calObjLayOut = new RelativeLayout.LayoutParams(FP, iconAdSize*2);
			calObjLayOut.addRule(RelativeLayout.CENTER_HORIZONTAL);
			calObjLayOut.addRule(RelativeLayout.CENTER_VERTICAL);
			iconAdView.setLayoutParams(calObjLayOut);
			int padding = (int)(0.5f*getDpi() + 0.5f);
			iconAdView.setPadding(0, padding, 0, 0);
			
			
			for(int i = 0;i < 4;i++) {
				LinearLayout calObjSubLayOut = new LinearLayout(this);
				LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(1,iconAdSize,1.0f);
				calObjSubLayOut.setLayoutParams(calSubObjLayOut);
				new Asta(this,calObjSubLayOut,iconAdEnding);
				iconAdView.addView(calObjSubLayOut);
			}
			
			iconAdView.setVisibility(View.GONE);
		}
		
		
		/** 左右に表示する広告です **/	
		iconAdViewRight = new LinearLayout(this);
		iconAdViewLeft = new LinearLayout(this);
		if(isPortrait) {	//縦持ちの場合は6個ぶんの広告を表示
			// In portrait each side column is one icon wide and three icons tall, for example
			// 160x480 px at 320 dpi, and its three cells are stacked vertically.
			RelativeLayout.LayoutParams calObjLayOutRight = new RelativeLayout.LayoutParams(iconAdSize, iconAdSize*3);
			RelativeLayout.LayoutParams calObjLayOutLeft = new RelativeLayout.LayoutParams(iconAdSize, iconAdSize*3);
			calObjLayOutRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			calObjLayOutRight.addRule(RelativeLayout.CENTER_VERTICAL);
			calObjLayOutLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			calObjLayOutLeft.addRule(RelativeLayout.CENTER_VERTICAL);
			iconAdViewRight.setLayoutParams(calObjLayOutRight);
			iconAdViewRight.setOrientation(LinearLayout.VERTICAL);
			iconAdViewLeft.setLayoutParams(calObjLayOutLeft);
			iconAdViewLeft.setOrientation(LinearLayout.VERTICAL);
			for(int i = 0;i < 3;i++) {
				LinearLayout calObjSubLayOut = new LinearLayout(this);
				LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(iconAdSize, iconAdSize*3,1.0f);
				calObjSubLayOut.setLayoutParams(calSubObjLayOut);
				new Asta(this,calObjSubLayOut,iconAdEnding);
				iconAdViewRight.addView(calObjSubLayOut);
			}
			
			for(int i = 0;i < 3;i++) {
				LinearLayout calObjSubLayOut = new LinearLayout(this);
				LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(iconAdSize, iconAdSize*3,1.0f);
				calObjSubLayOut.setLayoutParams(calSubObjLayOut);
				new Asta(this,calObjSubLayOut,iconAdEnding);
				iconAdViewLeft.addView(calObjSubLayOut);
			}
		} else {	//横持ちの場合は4個ぶんの広告を表示
			// In landscape each side panel is two icons wide and 1.5 icons tall, for example
			// 240x180 px at 240 dpi. Its orientation stays at the default, horizontal, so its two
			// equal-weight cells sit side by side.
			RelativeLayout.LayoutParams calObjLayOutRight = new RelativeLayout.LayoutParams(iconAdSize*2, (int)(iconAdSize*1.5));
			RelativeLayout.LayoutParams calObjLayOutLeft = new RelativeLayout.LayoutParams(iconAdSize*2, (int)(iconAdSize*1.5));
			calObjLayOutRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			calObjLayOutRight.addRule(RelativeLayout.CENTER_VERTICAL);
			calObjLayOutLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			calObjLayOutLeft.addRule(RelativeLayout.CENTER_VERTICAL);
			iconAdViewRight.setLayoutParams(calObjLayOutRight);
			iconAdViewLeft.setLayoutParams(calObjLayOutLeft);
			
			for(int i = 0;i < 2;i++) {
				LinearLayout calObjSubLayOut = new LinearLayout(this);
				LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(1, iconAdSize,1.0f);
				calObjSubLayOut.setLayoutParams(calSubObjLayOut);
				new Asta(this,calObjSubLayOut,iconAdEnding);
				iconAdViewRight.addView(calObjSubLayOut);
			}
			
			for(int i = 0;i < 2;i++) {
				LinearLayout calObjSubLayOut = new LinearLayout(this);
				LinearLayout.LayoutParams calSubObjLayOut = new LinearLayout.LayoutParams(1, iconAdSize,1.0f);
				calObjSubLayOut.setLayoutParams(calSubObjLayOut);
				new Asta(this,calObjSubLayOut,iconAdEnding);
				iconAdViewLeft.addView(calObjSubLayOut);
			}
			
		}
		
		
		// Every panel starts hidden. GONE takes no layout space, so the panels do not affect the
		// frame until something sets them visible.
		iconAdViewRight.setVisibility(View.GONE);
		iconAdViewLeft.setVisibility(View.GONE);
		
		return;
	}

}
