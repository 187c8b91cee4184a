/*
 * Hosts a chooser for phone-region entries. A flipper holds the list page at index 0 and the
 * search page at index 1, and both pages are built with this activity as their callback.
 * onNavigate closes the activity or switches between the pages, and opening search hands it the
 * list page's current numbers. A tapped entry goes back to the caller under the extra "bean" with
 * RESULT_OK, and the activity finishes. On destroy, the thread each page exposes is quit.
 */
package com.bralefen.phonenumber;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.phonenumber.views.PhoneNumberListsView;
import com.bralefen.phonenumber.views.PhoneNumberSearchView;

public class PhoneNumberListActivity extends BaseFragmentActivity implements OnClickCallbackListener{

	private ViewFlipper flipper;
	private PhoneNumberListsView listsView;
	private PhoneNumberSearchView searchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iG);
		flipper = (ViewFlipper) findViewById(R.id.Es);
		listsView = new PhoneNumberListsView(this, this);
		searchView = new PhoneNumberSearchView(this, this);
		flipper.addView(listsView.getRootView(), 0);
		flipper.addView(searchView.getRootView(), 1);
		// After these adds the flipper's displayed index is 1 and both pages are hidden; the
		// list is the page shown first.
		flipper.setDisplayedChild(0);
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onCreate", false);
	}
	
	@Override
	protected void onStart() {
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onStart", true);
		super.onStart();
		if (listsView != null) {
			listsView.onPause();
		}
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onStart", false);
	}
	
	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onResume", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// These fields stay null if onCreate failed before the pages were built.
		if (listsView != null) {
			listsView.quitThread();
		}
		if (searchView != null) {
			searchView.quitSearchThread();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onWindowFocusChanged", false);
	}
	
	/**
	 * Type 0 closes the activity, 1 goes from search back to the list, and 2 opens search. Any
	 * other value is ignored, and a switch is skipped when the target page is already showing.
	 */
	@Override
	public void onNavigate(int type) {
		if (type == 0) {
			finish();
		} else if (type == 1) {
			if (flipper.getDisplayedChild() == 1) {
				flipper.setDisplayedChild(0);
			} 
		} else if (type == 2) {
			if (flipper.getDisplayedChild() == 0) {
				flipper.setDisplayedChild(1);
				if (listsView != null && searchView != null) {
					// Search works on the list page's numbers, handed over again each time search
					// opens.
					searchView.setPhoneNumbers(listsView.getResultNumbers());
				}
			}
		}
	}
	
	@Override
	public void onPhoneNumberClick(PhoneNumberBean bean, int position, int type) {
		// The bean travels as a Parcelable, and writeToParcel omits initial, so the receiver sees
		// initial as null.
		Intent intent = new Intent();
		intent.putExtra("bean", bean);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.phonenumber.PhoneNumberListActivity", "onRestart", false);
	}
}
