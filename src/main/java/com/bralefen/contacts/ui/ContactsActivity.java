/*
 * Full-screen host for the contacts list. It builds a ContactsView in activity layout (type 0) and
 * finishes on the view's back code 1. onStart() starts the view's worker thread and event
 * subscriptions before onResume() calls refresh(), which posts to that thread; onDestroy() stops
 * it.
 */
package com.bralefen.contacts.ui;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.contacts.ui.view.ContactsView;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

public class ContactsActivity extends BaseFragmentActivity {

	private ContactsView contactsView; // 联系人视图
	private int viewType = 0;
	private int listType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactsView = new ContactsView(viewType, this, listType, false);
		if (contactsView != null) {
			setContentView(contactsView.getRootView());
			contactsView.setClickListener(new ChatClickListerner() {

				@Override
				public void onClick(int code) {
					if (code == 1) { // 返回按钮
						ContactsActivity.this.finish();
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
		if (contactsView != null) {
			contactsView.start();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so each return to this screen re-shows the list and may queue a
		// new load, as decided in refresh().
		if (contactsView != null) {
			contactsView.refresh();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (contactsView != null) {
			contactsView.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
