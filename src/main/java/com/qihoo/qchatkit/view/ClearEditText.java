/*
 * Shows a clear icon at the right end of an edit text while it has focus and holds text, and
 * empties the text when the icon is tapped. The view listens to its own text and focus changes,
 * and both update the icon through setClearIconVisible. onTouchEvent checks where a tap lands
 * against the area of the right compound drawable.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Tools;

/**
 * 带清除按钮的输入框
 */

public class ClearEditText 
extends EditText
implements TextWatcher,View.OnFocusChangeListener
{
	/**
	 * Index of the right drawable in the left, top, right, bottom array returned by
	 * getCompoundDrawables.
	 */
	private final int DRAWABLE_RIGHT = 2;

	private Drawable clearDrawable;
	private boolean hasFoucs;

	public ClearEditText(Context context) 
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) 
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		init(context);
	}

	private void init(Context context) {
		clearDrawable = getCompoundDrawables()[DRAWABLE_RIGHT];
		clearDrawable = getResources().getDrawable(R.drawable.group_input_clear);
		Rect rect = new Rect(0, 0,Tools.dip2px(context, 18), Tools.dip2px(context, 18));
		// Bounds must be set because setCompoundDrawables uses the drawable's bounds as given.
		clearDrawable.setBounds(rect);
		// The view registers itself as a listener. A later setOnFocusChangeListener call from
		// outside replaces it, and hasFoucs would then stop updating.
		addTextChangedListener(this);
		setOnFocusChangeListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		if(hasFoucs)
		{
			setClearIconVisible(s.length()>0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// The x range from the total right padding to the plain right padding is the strip the
			// right compound drawable occupies.
			if (event.getX() > (getWidth() - getTotalPaddingRight())
					&& (event.getX() < (getWidth() - getPaddingRight()))) 
			{
				// Text is cleared only when the view has focus, which matches when the icon is
				// shown; the event still reaches super either way.
				if (hasFoucs) 
				{
					this.getText().clear();
					setClearIconVisible(getText().length() > 0);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) 
	{
		try 
		{
			// Every call resets left, top and bottom padding to 0 and right padding to the dip2px
			// value of 2.
			ClearEditText.this.setPadding(0, 0, Tools.dip2px(getContext(), 2), 0);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		this.setCompoundDrawables(null, null, visible ? clearDrawable : null, null);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		this.hasFoucs = hasFocus;
		if (hasFocus)
		{
			setClearIconVisible(getText().length() > 0);
		}
        else 
        {
        	setClearIconVisible(false);
        }
	}
}
