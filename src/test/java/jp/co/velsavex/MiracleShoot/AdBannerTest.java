/*
 * Tests the bottom banner end to end. The launcher activity starts while AdServerStandIn answers
 * as the JVM's http proxy, and Launcher.showBanner reports what the banner's listener heard. The
 * cases check the ad request's query, the image shown in the ViewFlipper, that a tap opens the
 * ad's link, a text ad drawn over its background image, and onFailed both when the server has no
 * ad and when the device is offline. Each test creates its own server, and stopServer stops it
 * afterwards.
 */
package jp.co.velsavex.MiracleShoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import adserver.AdServerStandIn;

import com.jalreza.adserver.AdServerView;
import com.jalreza.util.AdstirUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	/**
	 * Folder whose files the server returns by request path: the file named ad answers /ad, and
	 * the images folder answers image requests.
	 */
	private static final Path FILES = Paths.get("stubs/adserver/files");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AdServerStandIn server;

	/** Serves the stand-in's images with the given answer at /ad (none when null). */
	private void serve(String ad) throws Exception {
		// A fresh temporary folder for each call, so an answer written here never changes FILES or
		// leaks into another test.
		Path dir = tmp.newFolder().toPath();
		List<Path> images = Files.walk(FILES.resolve("images")).filter(Files::isRegularFile).collect(Collectors.toList());
		for (Path image : images) {
			// Paths are kept relative to FILES, so images/... in the source stays images/... here
			// and the request paths still match.
			Path target = dir.resolve(FILES.relativize(image).toString());
			Files.createDirectories(target.getParent());
			Files.copy(image, target);
		}
		if (ad != null) {
			// Written as the file named ad, which the server returns for the /ad request. With a
			// null answer /ad gets a 404.
			Files.write(dir.resolve("ad"), ad.getBytes(StandardCharsets.UTF_8));
		}
		// Kept in the field so that stopServer can stop it and the test can read its requests.
		server = new AdServerStandIn(dir);
	}

	@After
	public void stopServer() {
		// The field is null when a test fails before it creates a server.
		if (server != null) {
			server.stop();
		}
	}

	private static Bitmap shownBitmap(Activity activity) {
		// Takes the first ViewFlipper in the decor view. Its current child must be an ImageView
		// holding a BitmapDrawable; otherwise the casts throw.
		ViewFlipper flipper = Launcher.find(activity.getWindow().getDecorView(), ViewFlipper.class);
		return ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
	}

	@Test
	public void imageAdIsShownAndTapOpensItsLink() throws Exception {
		// Serves FILES directly, so the /ad answer comes from the checked-in folder rather than
		// from a temporary copy.
		server = new AdServerStandIn(FILES);
		ActivityController<? extends Activity> controller = Launcher.launch();
		Activity activity = controller.get();

		assertEquals("onReceived", Launcher.showBanner(controller));
		// The first request is the ad request itself. Its query carries the media code, the
		// install ID from AdstirUtil and a user agent that starts with Android_app_.
		String query = server.requests.get(0).getQuery();
		assertEquals("/ad", server.requests.get(0).getPath());
		assertTrue(query, query.contains("app_id=YOUR_ADSTIR_MEDIA_CODE"));
		assertTrue(query, query.contains("&uid=" + AdstirUtil.getUIID(activity)));
		assertTrue(query, query.contains("&ua=Android_app_"));
		// Pixel (10, 10) must have the same color as the served banner image.
		assertEquals(0xFFFF8800, shownBitmap(activity).getPixel(10, 10));

		AdServerView banner = Launcher.find(activity.getWindow().getDecorView(), AdServerView.class);
		long now = SystemClock.uptimeMillis();
		// A down and an up at (5, 5) at the same moment make a tap. The activity should then start
		// an ACTION_VIEW for the ad's link.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ad-stir.com/click/banner", opened.getDataString());
	}

	@Test
	public void textAdIsDrawnOnTheTextBackground() throws Exception {
		serve("{\"type\": 2, \"image_url\": \"http://ad-stir.com/images/banner.png\", \"link_url\": \"http://ad-stir.com/click/text\", \"text\": \"Miracle\\nShoot\"}");
		ActivityController<? extends Activity> controller = Launcher.launch();

		assertEquals("onReceived", Launcher.showBanner(controller));
		// After /ad, the second request fetches the text background image.
		assertEquals("/images/sdkimg/txt_bg_2.gif", server.requests.get(1).getPath());
		Bitmap shown = shownBitmap(controller.get());
		// Pixel (2, 2) lies outside the icon, so it shows the background color.
		assertEquals(0xFF1A2A6C, shown.getPixel(2, 2));
		// the icon is drawn at (4, 4) on the background; text glyphs can't be read back here, as the
		// host renders no fonts
		assertEquals(0xFFFF8800, shown.getPixel(10, 10));
	}

	@Test
	public void listenerHearsOnFailedWithoutAdOrNetwork() throws Exception {
		serve(null);
		// the ad server answers 404 at /ad: no usable ad
		assertEquals("onFailed", Launcher.showBanner(Launcher.launch()));
		// Only the /ad request was made; nothing more was fetched after the failure.
		assertEquals(1, server.requests.size());

		// A second activity on the same server, so requests still holds the earlier request.
		ActivityController<? extends Activity> offline = Launcher.launch();
		ConnectivityManager cm = (ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the banner fails without contacting the server, as the unchanged
		// count of 1 shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("onFailed", Launcher.showBanner(offline));
		assertEquals(1, server.requests.size());
	}
}
