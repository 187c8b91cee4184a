/*
 * Text view that sends every setText call through EmojiHelper, shows the span it builds, and keeps
 * two integers from that span's emojiStartEndInfo for getEmojiCount. Each constructor reads the
 * optional XML attributes in init and then sets the current text again, so text given in a layout
 * also goes through the emoji conversion. The size and offset setters only store their values.
 */
package com.bralefen.views.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiSpan;

public class EmojiconTextView extends TextView
{
	private int[] emojiCount;
    private int mEmojiconSize;
    private int mTextStart = 0;
    private int mTextLength = -1;
    private int m_n_y_offset = 0;//竖直方向偏移
    
	public EmojiconTextView(Context context) {
        super(context);
        init(null);
        InitFont();
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
		{
			// Null text becomes an empty string, so the helper is never given null.
			text = (text == null ? "" : text);
			EmojiSpan span = EmojiHelper.getInstance().createInlineEmojiSpan(text);
			// The two-slot array is created on the first call and reused after that, so callers of
			// getEmojiCount hold the same array object, whose values change with each setText.
			if (emojiCount == null) {
				emojiCount = new int[2];
			}
			emojiCount[0] = span.emojiStartEndInfo[0];
			emojiCount[1] = span.emojiStartEndInfo[1];
			super.setText(span.span, type);
		}
	}
	
	public int[] getEmojiCount() {
		return emojiCount;
	}

	
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        InitFont();
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
        InitFont();
    }

	
	private void InitFont()
	{
		
	}
	
    private void init(AttributeSet attrs) {
        // Without attributes the emoji size falls back to the text size; with attributes each
        // value has a default: text size, start 0 and length -1.
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmojiconTextView);
            mEmojiconSize = (int) a.getDimension(R.styleable.EmojiconTextView_emojiconSize, getTextSize());
            mTextStart = a.getInteger(R.styleable.EmojiconTextView_emojiconTextStart, 0);
            mTextLength = a.getInteger(R.styleable.EmojiconTextView_emojiconTextLength, -1);
            a.recycle();
        }
        setText(getText());
    }
    
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
    }
    
    public void setEmojiconYOffset( int n_y_offset )
    {
    	m_n_y_offset = n_y_offset;
    }
}
