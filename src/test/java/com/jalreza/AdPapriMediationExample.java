/*
 * Runnable example that plays the host's role for AdPapriAdapter. It sets a listener that prints
 * each outcome, creates the view in a Robolectric activity at 320x50 with no extras, prints the
 * view, then destroys it.
 */
package com.jalreza;

import android.app.Activity;
import android.view.View;

import com.jalreza.adapters.AdPapriAdapter;
import com.jalreza.adserver.AdServerListener;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the ad mediation host's part for the AdPapri adapter: mvn test -Dtest=AdPapriMediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdPapriMediationExample {

	@Test
	public void run() {
		AdapterBase adapter = new AdPapriAdapter();
		adapter.setListener(new AdServerListener() {
			public void onReceived() {
				System.out.println("listener: onReceived");
			}

			public void onFailed() {
				System.out.println("listener: onFailed");
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = adapter.createView(activity, new HashMap<String, String>(), 320, 50);
		System.out.println("createView gave: " + view);
		// destroy receives the exact view that createView returned, which is the contract
		// AdapterBase expects.
		adapter.destroy(view);
		System.out.println("destroyed");
	}
}
