/*
 * Screen that stacks two GestureLayout views in a vertical column, both fed data from the
 * GestureManager singleton and differing only in the boolean passed to setData. Each layout
 * reports through its listener: a selection shows a long toast with the item's id and local path,
 * and a download failure shows one with the id. Toggle events are ignored.
 */
package com.bralefen.gesturemagic;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gesturemagic.view.GestureLayout;

public class GestureActivity extends Activity {
	LinearLayout contentLayout = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(rl);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		GestureLayout gestureLayout = new GestureLayout(this);
		gestureLayout.setData(GestureManager.getInstance().getMagicInfo(), false);
		gestureLayout.setOnItemClikListener(new GestureLayout.onItemClikListener() {

			@Override
			public void onToggleGesture(boolean gesture) {

			}

			@Override
			public void onItemSelected(int index, FenleiArr item) {
				Toast.makeText(GestureActivity.this, "显示控件：" + item.getId() + ",本地路径：" + item.getLocalUrl(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onItemDownloadFailed(FenleiArr item, int index) {
				Toast.makeText(GestureActivity.this, "错误的显示控件："+item.getId(), Toast.LENGTH_LONG).show();
			}
		});

		contentLayout.addView(gestureLayout);

		GestureLayout gestureLayout2 = new GestureLayout(this);
		gestureLayout2.setData(GestureManager.getInstance().getMagicInfo(), true);
		gestureLayout2.setOnItemClikListener(new GestureLayout.onItemClikListener() {

			@Override
			public void onToggleGesture(boolean gesture) {

			}

			@Override
			public void onItemSelected(int index, FenleiArr item) {
				Toast.makeText(GestureActivity.this, "显示控件：" + item.getId() + ",本地路径：" + item.getLocalUrl(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onItemDownloadFailed(FenleiArr item, int index) {
				Toast.makeText(GestureActivity.this, "错误的显示控件："+item.getId(), Toast.LENGTH_LONG).show();
			}
		});
		contentLayout.addView(gestureLayout2);

		// The whole view tree is built in code, and both layouts are added before the root becomes
		// the content view.
		setContentView(contentLayout);

	}

}
