// Stand-in for the AMoAd ad network SDK: sendUUID sends nothing, as no ad network is reachable here.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdk {
	public static void sendUUID(Activity activity) {
	}
}
