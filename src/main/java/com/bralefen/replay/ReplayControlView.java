/*
 * A RelativeLayout that inflates the replay control layout and hands its seek bar and seek label
 * to the owner, which sets their progress, text and listeners. It holds no playback state of its
 * own.
 */
package com.bralefen.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.R;

public class ReplayControlView extends RelativeLayout {

	private LayoutInflater inflater;
	private SeekBar progressBar;
	private TextView seekText;

	public ReplayControlView(Context context) {
		super(context);
		init(context);
	}

	public ReplayControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReplayControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor runs this, so both getters return the inflated views as soon as
	 * construction finishes.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.replay_control, this);
		progressBar = (SeekBar) findViewById(R.id.replay_progress);
		seekText = (TextView) findViewById(R.id.replay_seek);
	}

	public SeekBar getProgressBar() {
		return progressBar;
	}

	public TextView getSeekText() {
		return seekText;
	}

}
