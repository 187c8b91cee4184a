/*
 * Base activity that routes volume keys to the music stream, records each launching or new intent
 * through ComponentStatistic, and reports page start and end to EventAgentWrapper on resume and
 * pause. It keeps resumed and destroyed flags for subclasses, and its status-bar tint setters act
 * only when a tint manager is present.
 */
package com.bralefen.base;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.bralefen.snackbar.SnackBarBaseActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends SnackBarBaseActivity {

	protected boolean isTransparent = true;

	private SystemBarTintManager tintManager;
	private boolean isResumed = false;

	protected boolean isDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isDestroy = false;

		ComponentStatistic.recordIntent(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Covers intents delivered to an already running instance, which onCreate never sees.
		ComponentStatistic.recordIntent(this, intent);
	}

	protected void setStatusBarTintEnabled(boolean enable) {
		if (tintManager != null) {
			tintManager.setStatusBarTintEnabled(enable);
		}
	}

	protected void setTintColor(int color) {
		if (tintManager != null) {
			tintManager.setStatusBarTintColor(color);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventAgentWrapper.onPause(this);
		EventAgentWrapper.onPageEnd(this, this.getClass().getName());
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventAgentWrapper.onResume(this);
		EventAgentWrapper.onPagestart(this, this.getClass().getName());
		isResumed = true;
	}
	
	@Override
		protected void onDestroy() {
			super.onDestroy();
			isDestroy = true;
		}

	/**
	 * True only between onResume and the next onPause, and false before the first resume.
	 */
	public boolean isActivityResumed() {
		return isResumed;
	}

	/**
	 * Only a screen that builds a SwipeBackActivityHelper (PersonalFromVideoDetailActivity) can be
	 * swiped away; this base has no such gesture, so a screen that turns it off is already as it
	 * asks.
	 */
	protected void setSwipeBackEnabled(boolean enabled) {
	}
}
