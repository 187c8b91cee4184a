/*
 * Draws a row of dots and, once started, removes one dot each second until none remain. A
 * java.util.Timer fires a WeakTimerTask that calls execute on the timer thread. execute posts the
 * decrement to the UI thread, so dotCount and the drawing change only there. The running flag
 * makes start ignore repeat calls and makes ticks queued after stop do nothing.
 */
package com.bralefen.music.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.WeakTimerTask;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicLyricsDotView extends View implements WeakTimerTask.ITimerTask{

    private static final int DEFAULT_COLOR = 0xffffffff;

    private static final int PERIOD_MS = 1000;

    private Paint paint = new Paint();
	private int dotColor = DEFAULT_COLOR;
	private int radius;
	private int gap;
	private int dotCount = 1;
	private int centerY;
	private int diameter;
	private Timer timer;
	private AtomicBoolean running = new AtomicBoolean(false);
	private WeakTimerTask timerTask;
	
	public MusicLyricsDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions(context);
	}
	
	public MusicLyricsDotView(Context context) {
		super(context);
		initDimensions(context);
	}
	
	private void initDimensions(Context context) {
		Resources res = context.getResources();
		radius = res.getDimensionPixelSize(R.dimen.music_dot_radius);
		gap = res.getDimensionPixelSize(R.dimen.music_dot_gap);
		diameter = radius * 2;
		paint.setAntiAlias(true);
		paint.setColor(dotColor);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			this.centerY = h / 2;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("wzt-dot", "count:"+dotCount);
		if (dotCount > 0) {
			// The first centre sits radius+2 from the left, and each next one is diameter+gap
			// further on: radius 4 and gap 6 give centres at 6, 16 and 26.
			int startx = radius+2;
			for (int i = 0; i < dotCount; i++) {
				canvas.drawCircle(startx + (diameter + gap) * i, centerY, radius, paint);
			}
		}
	}
	
	public void setCount(int count) {
		if (count < 0) {
			return;
		}

		this.dotCount = count;
		invalidate();
	}
	
	public void start() {
		if (running.get()) {
			return;
		}
		
		running.set(true);
		startTimer();
	}
	
	/**
	 * Ends the countdown early and clears every dot at once.
	 */
	public void stop() {
		running.set(false);
		stopTimer();
		setCount(0);
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		// The first tick comes one period after start, then one comes every 1000 ms.
		if (timerTask == null) {
			timerTask = new WeakTimerTask(this);
			timer.scheduleAtFixedRate(timerTask, PERIOD_MS, PERIOD_MS);
		}
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so both references are dropped and startTimer
	 * builds new ones.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	@Override
	public void execute() {
		post(new Runnable() {
			public void run() {
				// Ticks posted before stop() are ignored here. Starting from 3 dots, the count
				// drops to 2, 1 and 0 over three seconds, and the tick that reaches zero stops the
				// timer.
				if (running.get()) {
					dotCount--;
					setCount(dotCount);
					if (dotCount <= 0) {
						running.set(false);
						stopTimer();
					} 
				}
			};
		});
		
	}

}
