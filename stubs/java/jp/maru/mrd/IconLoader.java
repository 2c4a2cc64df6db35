// Stand-in for the icon ad network's loader: no icons come, as no ad network is reachable here.
// It keeps its cells and logs start and stop with its media code.
package jp.maru.mrd;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IconLoader<T> {
	private static final String TAG = "IconLoader";
	private final String mediaCode;
	private final List<IconCell> cells = new ArrayList<IconCell>();
	private int refreshInterval;

	public IconLoader(String mediaCode, Context context) {
		this.mediaCode = mediaCode;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void addCell(IconCell cell) {
		cells.add(cell);
	}

	public void startLoading() {
		Log.i(TAG, "startLoading " + mediaCode + " cells=" + cells.size() + " refresh=" + refreshInterval + "s");
	}

	public void stopLoading() {
		Log.i(TAG, "stopLoading " + mediaCode);
	}
}
