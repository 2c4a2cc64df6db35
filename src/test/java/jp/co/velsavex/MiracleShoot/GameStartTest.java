/*
 * Tests the icon-ad layout that the launcher activity builds: rows of slots, each holding one
 * IconCell, hidden at start, with counts and sizes that differ between portrait and landscape. The
 * rows are read from static fields of AstaActivity and sit inside the overlay FrameLayout, whose
 * first child is the banner. ShadowLog is used to check that the loaders start on resume and stop
 * on pause.
 */
package jp.co.velsavex.MiracleShoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalreza.adserver.AdServerView;

import jp.maru.mrd.IconCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	/** Checks a row of icon-ad slots: its count and size, hidden, one icon cell in each slot. */
	private static void assertSlots(LinearLayout row, int count, int width, int height) {
		assertEquals(count, row.getChildCount());
		assertEquals(View.GONE, row.getVisibility());
		assertEquals(width, row.getLayoutParams().width);
		assertEquals(height, row.getLayoutParams().height);
		for (int i = 0; i < count; i++) {
			// A slot that isn't a ViewGroup makes the cast throw, which fails the test just as a
			// wrong first child would.
			ViewGroup slot = (ViewGroup) row.getChildAt(i);
			assertTrue(slot.getChildAt(0) instanceof IconCell);
		}
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A prefix match, because the loader's message goes on past the media code with the
			// cell count and refresh interval.
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void portraitLaysOutIconAdsInTheFrameAndLoadsWhileResumed() throws Exception {
		ActivityController<?> controller = Launcher.launch();
		AstaActivity activity = (AstaActivity) controller.get();
		int size = 80; // 0.5 x 160 dpi

		assertSlots(AstaActivity.iconAdViewHouseAd, 5, ViewGroup.LayoutParams.MATCH_PARENT, size);
		assertSlots(AstaActivity.iconAdView, 4, ViewGroup.LayoutParams.MATCH_PARENT, size * 2);
		assertSlots(AstaActivity.iconAdViewLeft, 3, size, size * 3);
		assertSlots(AstaActivity.iconAdViewRight, 3, size, size * 3);
		assertTrue(activity.mFramelayout.getChildAt(0) instanceof AdServerView);
		// The main icon row sits two levels below the overlay FrameLayout, inside a slot
		// container.
		assertSame(activity.mFramelayout, AstaActivity.iconAdView.getParent().getParent());
		assertSame(activity.mFramelayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		// The loaders for both media codes log a start on resume and a stop on pause, so loading
		// follows the foreground lifecycle.
		controller.start().resume();
		assertTrue(logged("startLoading YOUR_ASTA_TITLE_MEDIA_CODE"));
		assertTrue(logged("startLoading YOUR_ASTA_ENDING_MEDIA_CODE"));
		controller.pause();
		assertTrue(logged("stopLoading YOUR_ASTA_TITLE_MEDIA_CODE"));
		assertTrue(logged("stopLoading YOUR_ASTA_ENDING_MEDIA_CODE"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeLaysOutSevenTopSlotsAndTwoPerSide() throws Exception {
		Launcher.launch();
		int size = 80;

		assertSlots(AstaActivity.iconAdViewHouseAd, 7, ViewGroup.LayoutParams.MATCH_PARENT, size);
		// In landscape the main row holds no slots at all, so assertSlots is not used on it.
		assertEquals(0, AstaActivity.iconAdView.getChildCount());
		// Side columns are two icons wide and 1.5 icons tall, which is 160 by 120 pixels. The int
		// cast truncates, and here it is exact.
		assertSlots(AstaActivity.iconAdViewLeft, 2, size * 2, (int) (size * 1.5));
		assertSlots(AstaActivity.iconAdViewRight, 2, size * 2, (int) (size * 1.5));
	}
}
