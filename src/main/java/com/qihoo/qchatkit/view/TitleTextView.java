/*
 * A TextView meant to show a title shortened to a width while a trailing text stays intact at its
 * end. setTextContent stores the title, with a fixed suffix removed if present, along with the
 * trailing text. onMeasure_countText then asks Tools.getStringByWidth for the part of
 * trailing-plus-title that fits width_last, moves the trailing part to the end, and sets the
 * result. A one-shot pre-draw listener sets OnPreDrawListener_mark on the first draw pass and then
 * unregisters itself.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

/**
 * 标题文本控件,按宽度截断标题并在末尾保留附加文字
 */
public class TitleTextView extends TextView {
	String text_str;
	String text_str_last;
	/**
	 * Width passed to Tools.getStringByWidth; the width argument of onMeasure_countText is only
	 * checked for being positive.
	 */
	int width_last;
	
	private ViewTreeObserver vto = null;
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;
	boolean OnPreDrawListener_mark = false;
	public boolean onMeasure_do = true;
	
	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleTextView(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context context) {
		// Runs once: it fetches the observer again, because a view's observer can change after
		// attachment and the removal must go to the live one. It returns true so that drawing
		// proceeds.
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;
					vto = getViewTreeObserver();
			        vto.removeOnPreDrawListener(mOnPreDrawListener);
				}   
				return true;
			}
		};
		vto = getViewTreeObserver();
		vto.addOnPreDrawListener(mOnPreDrawListener);
		if (isInEditMode()) {
			return;
		}
	}
	
	public void setTextContent(String text_str , String text_str_last) {
		this.text_str = text_str;
		this.text_str_last = text_str_last;
		// lastIndexOf combined with endsWith removes only the trailing occurrence of the suffix.
		if (text_str.endsWith("的守护群")) {
			this.text_str = text_str.substring(0, text_str.lastIndexOf("的守护群"));
		}
		
		ALog.i("dbg02", "--TitleTextView--setTextContent--text_str_-->>" + text_str);
		ALog.i("dbg02", "--TitleTextView--setTextContent--num_-->>" + text_str_last);
		
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void onMeasure_countText(int width) {
		if (width <= 0) {
			return;
		}
		try {
			ALog.i("dbg02", "--TitleTextView--onMeasure--01-width_last->>" + width_last);
			// The trailing text is put first, so its length marks where the title starts in the
			// fitted string. Example: trailing "(12)", title "Team", and a fitted "(12)Te" gives
			// "Te(12)". Any exception, such as a fitted string shorter than the trailing text, is
			// printed, and the previous text stays.
			String final_str = Tools.getStringByWidth(text_str_last + text_str, getPaint(), width_last);
			ALog.i("dbg02", "--TitleTextView--onMeasure--final_str-->>" + final_str);
			String text_last = final_str.substring(text_str_last.length()) + text_str_last;
			ALog.i("dbg02", "--TitleTextView--onMeasure--text_last-->>" + text_last);
			ALog.i("dbg02", "--TitleTextView--onMeasure--text_last.length()-->>" + text_last.length());
			setText(text_last);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
