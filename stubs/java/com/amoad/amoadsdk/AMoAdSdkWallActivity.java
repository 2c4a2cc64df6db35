// Stand-in for the AMoAd ad network's promotion wall: an empty activity.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdkWallActivity extends Activity {
}
