/*
 * Test helper and runnable example that starts the app's launcher activity the way a home screen
 * would. launch resolves the MAIN/LAUNCHER activity and creates it. showBanner attaches a listener
 * to the first AdServerView, brings the activity up to visible, and pumps the main looper until a
 * result arrives or 15 seconds pass. find searches the view tree depth first, and the start test
 * runs all of this against AdServerStandIn, then prints the view tree, the requests and the log.
 */
package jp.co.velsavex.MiracleShoot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServerStandIn;

import com.jalreza.adserver.AdServerListener;
import com.jalreza.adserver.AdServerView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a phone's launcher does: mvn test -Dtest=Launcher
 * The ad server stand-in answers as the http proxy; the screen's view tree and the log are printed.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Launcher {

	/** Resolves the package's MAIN/LAUNCHER activity from the manifest and creates it. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		// setPackage limits resolution to this app, so another installed launcher activity can't
		// be picked.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Returns null when the manifest declares no matching activity, and the next line then
		// throws a NullPointerException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// Only create runs here; callers choose when to start, resume or make the activity
		// visible.
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).create();
	}

	/** Finds the first view of the given type in the tree. */
	static <T extends View> T find(View view, Class<T> type) {
		// Searches depth first and pre-order: the view itself is checked before its children, and
		// the first match in child order wins. Returns null when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts, resumes and shows the created activity, and waits (bounded) for what its banner's listener hears. */
	static String showBanner(ActivityController<? extends Activity> controller) throws InterruptedException {
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final String[] heard = new String[1];
		// The listener is set before start and resume, so a result that comes during those steps
		// is not missed.
		find(controller.get().getWindow().getDecorView(), AdServerView.class).setListener(new AdServerListener() {
			public void onReceived() {
				heard[0] = "onReceived";
			}

			public void onFailed() {
				heard[0] = "onFailed";
			}
		});
		// visible attaches the window so the banner is laid out and drawn.
		controller.start().resume().visible();
		// Polls every 20 ms for up to 15 seconds. The sleep lets background threads run, and
		// idling the main looper delivers what they post. Returns null on timeout.
		for (long end = System.currentTimeMillis() + 15000; heard[0] == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard[0];
	}

	@Test
	public void start() throws Exception {
		AdServerStandIn server = new AdServerStandIn(Paths.get("stubs/adserver/files"));
		try {
			ActivityController<? extends Activity> controller = launch();
			System.out.println("banner: " + showBanner(controller) + ", ad server requests: " + server.requests);
			print(controller.get().getWindow().getDecorView(), "");
			// Ends the activity's lifecycle before the server is stopped in the finally block.
			controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
		// The log is printed after the server stops, so it also holds what the pause, stop and
		// destroy steps logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("log " + item.tag + ": " + item.msg);
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + " "
				+ (view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
