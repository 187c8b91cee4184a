/*
 * Full-screen contact search. It builds a SerachView in activity layout and finishes on the view's
 * back code 1. onStart() starts the view, onStop() hides the soft keyboard as the activity leaves
 * the screen, and onDestroy() releases the view.
 */
package com.bralefen.contacts.ui;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.contacts.ui.view.SerachView;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

public class SerachContactsActivity extends BaseFragmentActivity {

	private SerachView searchView; // 联系人视图
	private int viewType = 0;
	private int listType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the window background, so only the search view's own layout draws behind its
		// content.
		getWindow().setBackgroundDrawable(null);
		searchView = new SerachView(viewType, this, listType, false);
		if (searchView != null) {
			setContentView(searchView.getRootView());
			searchView.setClickListener(new ChatClickListerner() {

				@Override
				public void onClick(int code) {
					if (code == 1) { // 返回按钮
						SerachContactsActivity.this.finish();
					}

				}

			});
		} else {
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (searchView != null) {
			searchView.start();
		}
	}

	@Override
	protected void onStop() {
		if (searchView != null) {
			searchView.hideKeyboard();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (searchView != null) {
			searchView.release();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
