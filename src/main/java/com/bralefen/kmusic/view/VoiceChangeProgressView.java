/*
 * Seek bar for a pitch level from -6 to 6, stored as progress in steps of ten. User drags are
 * snapped to the nearest step and reported as a level through the listener. setProgress sets the
 * bar from a level without calling the listener.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bralefen.R;

/**
 * 用来实现变声的滚动条；
 */
public class VoiceChangeProgressView extends RelativeLayout {

	public interface VoiceChangeListener {
		/**
		 * 音调变化；
		 * @param level 范围为 -6--6
		 */
		void onVoiceLevelChanged(int level);
	}

	private VoiceChangeListener listener;

	private SeekBar seekBar;
	
	private int level = 0;
	
	/**
	 * Progress units per level; the snapping and both conversions rely on this value.
	 */
	private int step = 10;
	public VoiceChangeProgressView(Context context) {
		super(context);
		initView(context);
	}
	
	public VoiceChangeProgressView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}
	
	private void initView(Context context){
		View view = inflate(context, R.layout.voice_change_progress, this);
		seekBar = (SeekBar) view.findViewById(R.id.voice_change_seekbar);
		Drawable progressDrawable = context.getResources().getDrawable(R.drawable.voice_change_seekbar_param);
		seekBar.setProgressDrawable(progressDrawable);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// 吸附到最近的刻度
					if (progress % step > 4) {
						progress = progress + step - progress % step;
					}else {
						progress = progress - progress % step;
					}

					level = progress / step - 6;
					// This programmatic set reports back with fromUser false, so it neither snaps
					// nor notifies again.
					VoiceChangeProgressView.this.seekBar.setProgress(progress);
					if (listener != null) {
						listener.onVoiceLevelChanged(level);
					}
				}
			}
		});
	}
	
	public void setVoiceChangeListener(VoiceChangeListener listener){
		this.listener = listener;
	}
	
	public void setProgress(int level){
		this.level = level;
		// 数据层的音调为 -6 -- 6 之间，所以 progress = (level + 6) * step
		int progress = (this.level + 6) * step;
		seekBar.setProgress(progress);
	}

}
