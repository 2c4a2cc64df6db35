/*
 * Tests the static entry points of VelsavexActivity that the game's native code calls. Each is
 * checked by the Intent the running activity starts: a link opened with ACTION_VIEW, a plain-text
 * share whose wording depends on the first argument, and the AMoAd promotion wall.
 */
package jp.co.velsavex.MiracleShoot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The static calls that the game's native code makes on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
	private ShadowActivity started;

	@Before
	public void startGame() throws Exception {
		// The activity is resumed because the static calls act on the running activity rather than
		// on one that is passed in.
		Activity activity = Launcher.launch().start().resume().get();
		started = shadowOf(activity);
	}

	@Test
	public void launchUrlOpensTheUrl() {
		VelsavexActivity.launchUrl("http://example.com/more");
		Intent intent = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/more", intent.getDataString());
	}

	@Test
	public void launchTwitterSharesBestScoreForPlayerOneElseTheResult() {
		// The common tail of both share texts: the game name, the store link and the hashtag.
		String store = " Androidゲーム「MiracleShoot」https://play.google.com/store/apps/details?id=jp.co.velsavex.MiracleShoot #MiracleShoot";
		// Mode 1 gives the best-score wording, with the score and its unit inside the brackets.
		VelsavexActivity.launchTwitter(1, 1200, "点");
		Intent intent = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("ベストスコア[1200点]" + store, intent.getStringExtra(Intent.EXTRA_TEXT));

		// Mode 2 gives the current-result wording with the same tail.
		VelsavexActivity.launchTwitter(2, 300, "点");
		assertEquals("今回の結果[300点]" + store, started.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showAppliPromotionOpensTheWall() {
		VelsavexActivity.showAppliPromotion();
		// Only the class name of the started component is checked.
		assertEquals(AMoAdSdkWallActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
	}
}
