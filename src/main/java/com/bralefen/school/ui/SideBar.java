/*
 * A vertical letter index that draws 27 evenly spaced labels (A to Z, then #). A touch or drag
 * maps the y position to one label, reports it to the listener and shows it in an optional overlay
 * TextView. Lifting the finger or a cancelled gesture clears the highlight.
 */
package com.bralefen.school.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onLetterChanged(String paramString);
	}

	public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	/**
	 * -1 means no letter is selected.
	 */
	private int selectedIndex = -1;
	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint();
	private TextView textView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division, so leftover pixels stay at the bottom; a height of 540 gives 20 px per
		// letter.
		int singleHeight = height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(85, 85, 85));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// The paint is reset after each letter, so every setting is reapplied on each pass.
			paint.setTextSize(22.0F);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#555555"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2.0F;
			// The baseline sits at the bottom of the letter's slot: with 20 px slots, letter 0 is
			// drawn at y = 20 and letter 1 at y = 40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, this.paint);
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldSelectedIndex = selectedIndex;
		OnTouchingLetterChangedListener listener = this.listener;
		// With y = 270 on a 540 px bar, 0.5 × 27 = 13.5 truncates to 13, which is "N"; y past the
		// bottom gives 27 or more and fails the range check.
		int index = (int)(y / getHeight() * LETTERS.length);
		// Action 1 is ACTION_UP. Lifting the finger, or a cancelled gesture, clears the selection
		// and the background and hides the overlay.
		if (action == 1 || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundDrawable(new ColorDrawable(0));
			selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Callbacks fire only when the index changes, so a drag within one slot reports its
			// letter once.
			if (oldSelectedIndex != index) {
				if (index >= 0 && index < LETTERS.length) {
					if (listener != null) {
						listener.onLetterChanged(LETTERS[index]);
					}
					if (textView != null) {
						textView.setText(LETTERS[index]);
						textView.setVisibility(View.VISIBLE);
					}
					selectedIndex = index;
					invalidate();
				}
			}
		}
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}
}
