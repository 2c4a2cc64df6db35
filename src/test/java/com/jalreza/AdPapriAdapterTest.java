/*
 * Robolectric test that drives AdPapriAdapter through the AdapterBase contract. It records what
 * the listener hears, builds the view in a set-up activity, and checks the view's type, its
 * background color and that exactly one failure was reported.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jalreza.adapters.AdPapriAdapter;
import com.jalreza.adserver.AdServerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.dac.smarti.android.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPapriAdapterTest {

	@Test
	public void createViewInflatesAdpapriLayoutAndReportsNoAd() {
		// Records the listener calls in order, so a duplicate or extra call would make the list
		// comparison below fail.
		final List<String> heard = new ArrayList<String>();
		AdapterBase adapter = new AdPapriAdapter();
		adapter.setListener(new AdServerListener() {
			public void onReceived() {
				heard.add("onReceived");
			}

			public void onFailed() {
				heard.add("onFailed");
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Uses an empty extras map and a 320x50 size. The onFailed result must already have been
		// heard when createView returns, because it is checked with no waiting.
		View view = adapter.createView(activity, Collections.<String, String>emptyMap(), 320, 50);
		assertTrue(view instanceof AdView);
		// The opaque background color the inflated layout is expected to set on the AdView.
		assertEquals(0xFF3366CC, ((ColorDrawable) view.getBackground()).getColor());
		assertEquals(Collections.singletonList("onFailed"), heard);
		// destroy takes the same view that createView returned, after all the checks.
		adapter.destroy(view);
	}
}
