/*
 * Builds one IconCell, adds it to the given LinearLayout so it fills its slot, and registers it
 * with the IconLoader. All work happens in the constructor, and the instance keeps no state.
 */
package jp.co.velsavex.MiracleShoot;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

/**
 * <p>asta用のアイコン広告を1つ、指定されたレイアウトに配置するクラスです。</p>
 */
public class Asta {

	/**
	 * <p>アイコンのセルを生成してlayoutに追加し、loaderに登録します。</p>
	 */
	public Asta(Context context, LinearLayout layout, IconLoader<Integer> loader) {
		IconCell cell = new IconCell(context);
		layout.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loader.addCell(cell);
	}
}
