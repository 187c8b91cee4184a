package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/** The "N条新消息" tab that slides in at the chat's edge while there are unread messages above. */
public class UnreadMsgText extends TextView {
    private static final long DURATION = 300;

    public UnreadMsgText(Context context) {
        super(context);
    }

    public UnreadMsgText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnreadMsgText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextContent(int count) {
        setText(count + "条新消息");
    }

    public void setUnreadMsgAnimaVisible() {
        setVisibility(View.VISIBLE);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(DURATION);
        startAnimation(in);
    }

    public void setUnreadMsgAnimaGone() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    public void recycle() {
        clearAnimation();
        setOnClickListener(null);
    }
}
