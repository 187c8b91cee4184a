/*
 * Shows a fixed finish layout after notifying LiveFinishManager observers; its button finishes
 * this screen and then asks AppPageManager to finish activities named like WatchesListActivity.
 */
package com.bralefen.finish;

import android.os.Bundle;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.WatchesListActivity;

/**
 * Screen shown after a watched live has ended; its button also closes the watch list page.
 */
public class WatchFinishNewActivity extends BaseFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveFinishManager.getInstance().notifyObservers();
		setContentView(R.layout.watch_finish_new_layout);
		

		findViewById(R.id.finish_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Matched by simple class name, so any activity class sharing that simple name is
				// targeted too.
				AppPageManager.getInstance().finishActivitiesByName(WatchesListActivity.class.getSimpleName());
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back uses the default behaviour, which only leaves this screen and does not close the
		// watch list as the button does.
		super.onBackPressed();
	}

}
