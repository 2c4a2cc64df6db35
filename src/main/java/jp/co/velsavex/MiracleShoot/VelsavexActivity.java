/*
 * Cocos2d-x base activity that holds ad and service identifiers and provides static helpers that
 * reach the running activity through the static field me. onCreate sets me, and launchUrl,
 * launchTwitter and showAppliPromotion start their intents through it, so these helpers require
 * that onCreate has already run. launchTwitter builds a share text from the score and sends it
 * with ACTION_SEND. getDpi reports the default display's density for sizing layouts.
 */
package jp.co.velsavex.MiracleShoot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import jp.co.imobile.android.AdIconView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VelsavexActivity extends Cocos2dxActivity{
	private static final String TAG = "VelsavexActivity";
	
	//////////////////////////////
	//タップジョイ・サーバー情報//
	/////////////////////////////
	protected static final String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
	protected static final String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";
	
	//////////////////////////////
	//RankPlat・サーバー情報//////
	/////////////////////////////
	protected static String RankPlatAppKey = "YOUR_RANKPLAT_APP_KEY";
	// ランキングサーバーの利用方法選択
	protected static int RankPlatMode = 1;
	
	//////////////////////////////
	//flurry・認証用APIキー//////
	/////////////////////////////
	protected static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	
	
	//////////////////////////////
	//自社広告バナー・サーバー情報//
	/////////////////////////////
	protected static String HouseAd_APP_ID = "MIR_A";
	protected static String HouseAd_FLG_ID = "END01";
	/**
	 * This copies HouseAd_APP_ID once, when the class is initialized. Because the field is not
	 * final, reassigning HouseAd_APP_ID later does not change Recom_APP_ID or SplSpf_APP_ID.
	 */
	protected static String Recom_APP_ID = HouseAd_APP_ID;
	protected static String Recom_FLG_ID = "POP01";
	protected static String SplSpf_APP_ID = HouseAd_APP_ID;			//自社広告バナー・アプリの設定：スプラッシュ・スプラフ画面の使い回し用
	protected static String SplSpf_SPL_ID = "SPL01";			//自社広告バナー・フラグの設定：スプラッシュ表示用
	protected static String SplSpf_SPF_ID = "SPF01";			//自社広告バナー・フラグの設定：スプラッシュレトロ表示用
	
	
	
	protected final String BeadSID = "YOUR_BEAD_SID";
	protected static final String _MEDIA_CODE_TITLE = "YOUR_ASTA_TITLE_MEDIA_CODE";		//Asta画面ID
	protected static final String _MEDIA_CODE_ENDING = "YOUR_ASTA_ENDING_MEDIA_CODE";
	protected static final String _MEDIA_CODE_AID = "YOUR_AID_MEDIA_CODE";	//goodiaのバナーID
	protected static final String _MEDIA_CODE_ADSTIR = "YOUR_ADSTIR_MEDIA_CODE";		//adstir用のID
	
	//i-mobile用
	protected static final int IMOBILE_MEDIA_ID = 0;
	protected static final int IMOBILE_SPOT_ID = 0;
	
	protected static AdIconView iconAdViewImobile;
	
	/** 起動中のActivity、ネイティブ側からの呼び出しに使います **/
	protected static VelsavexActivity me;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // me is static, so it holds the most recently created instance; the static helpers below
	    // depend on it being set here.
	    me = this;
	    AMoAdSdk.sendUUID(this);
	}
	
	@Override
    protected void onStart(){
    	super.onStart();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

	@Override
    protected void onPause(){
    	super.onPause();
    }
	
	public static void launchUrl(String url){
		Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		// This line needs me to be set; if it is called before any onCreate, me is null and this
		// throws.
		me.startActivity(it);
	}
	
	//ツイッター連携
	public static void launchTwitter(int playerNum,int score,String text){
		String launchURL;
        String rankName;
        // playerNum 1 picks the best-score label, and any other value picks the this-round label.
        if(playerNum == 1){
           rankName = "ベストスコア";
        }else{
           rankName = "今回の結果"; 
        }
    
    	// Example: playerNum 2, score 120 and text "pt" give a message that starts "今回の結果[120pt]
    	// ", followed by the app name in 「」, the store link and a hashtag of the app name.
    	launchURL = rankName + "[" + score + text + "] " + "Androidゲーム「"+ getContext().getString(R.string.app_name) + "」"+ "https://play.google.com/store/apps/details?id=jp.co.velsavex.MiracleShoot" + " " + "#" + getContext().getString(R.string.app_name);
    	// Failures such as no app accepting ACTION_SEND are caught and only logged, so the caller
    	// never sees an exception.
    	try {
        	Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, launchURL);
            me.startActivity(intent);
        } catch (Exception e) {
        	Log.d("Twitter起動失敗", "Error");
        }
	}
	
	public static void showAd(){
	}
	
	//各プロモーション画面の表示
	public static void showAppliPromotion(){
		Intent intent = new Intent(me, AMoAdSdkWallActivity.class);
    	me.startActivity(intent);
	}
    
	public static void vibrate(){
		
	}
	
	protected int getDpi() {
		// densityDpi comes from the default display's metrics, for example 320 on an xhdpi screen.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		return metrics.densityDpi;
	}
	
	/**
	 * Keeps the i-mobile IDs as strings, separate from the int constants IMOBILE_MEDIA_ID and
	 * IMOBILE_SPOT_ID above.
	 */
	protected class SpotParams {
		static final String MEDIA_ID = "YOUR_IMOBILE_MEDIA_ID";
		static final String PUBLISHER_ID = "YOUR_IMOBILE_PUBLISHER_ID";
		static final String SPOT_ID = "YOUR_IMOBILE_SPOT_ID";
	}
}
