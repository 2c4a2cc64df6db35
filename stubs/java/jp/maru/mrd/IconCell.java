// Stand-in for the icon ad network's icon cell: an empty view that a loader fills; no icons come here.
package jp.maru.mrd;

import android.content.Context;
import android.view.View;

public class IconCell extends View {
	public IconCell(Context context) {
		super(context);
	}
}
