/*
 * Builds the banner view for this ad network from a layout the host app must supply under the
 * resource name adpapri. The layout is found by reflection on the app's generated R$layout class,
 * so the library needs no compile-time reference to it, and each failed lookup step logs and
 * returns null. When the inflated root is an AdView, its loaded, no-ad and exception callbacks are
 * routed to the base class's recived and failed before loading starts. destroy later hides and
 * cancels that same view.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jalreza.AdapterBase;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.dac.smarti.android.AdView;
import jp.co.dac.smarti.android.AdViewListener;

public class AdPapriAdapter extends AdapterBase{

	private final static String TAG = "AdPapriAdapter";

	@Override
	protected View createView(Activity activity, Map<String, String> extra, int width, int height) {
		
		AdView adpapriview = null;
		
		Class<?> Rlayoutclass = null;
		try {
			// Resource ids live in the host app's package, so the class name is built from the
			// activity's package name at run time.
			Rlayoutclass = Class.forName(activity.getPackageName()+".R$layout");
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		if (Rlayoutclass == null) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		Field adpapriField;
		try {
			adpapriField = Rlayoutclass.getField("adpapri");
		} catch (SecurityException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		} catch (NoSuchFieldException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		if (adpapriField == null) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		Object adpaprilayoutidInt;
		try {
			// The field is static, so get is passed null as its instance.
			adpaprilayoutidInt = adpapriField.get(null);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		} catch (IllegalAccessException e) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		if (adpaprilayoutidInt == null || !(adpaprilayoutidInt instanceof Integer)) {
			Log.d(TAG, "Nothing res/layout/adpapri.xml");
			return adpapriview;
		}
		int adpaprilayoutidValue = (Integer)adpaprilayoutidInt;
		
		View view = View.inflate(activity, adpaprilayoutidValue, null);
		
		// A layout whose root is not an AdView yields null without any callback.
		if ( view instanceof AdView ){
			adpapriview = (AdView) view;
			
			// The listener is set before loadAd so that no load result can arrive before a
			// listener is present.
			adpapriview.setAdViewListener(new AdViewListener(){
				@Override
				public void onInteractiveAdExpand() {
				}

				@Override
				public void onAdLoaded() {
					AdPapriAdapter.this.recived();
				}

				@Override
				public void onAdNothing() {
					AdPapriAdapter.this.failed();
				}

				@Override
				public void onException(Exception ex) {
					Log.w(TAG, "onException ", ex);
					AdPapriAdapter.this.failed();
				}
			});
			adpapriview.loadAd();
			adpapriview.showAd();
			
		}
		
		return adpapriview;
	}

	@Override
	protected void destroy(View view) {
		try {
			// A view that is not an AdView, or a null view, throws here and is only logged.
			AdView adpapriview =(AdView) view;
			adpapriview.hideAd();
			adpapriview.cancel();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

}
