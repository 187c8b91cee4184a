package com.qihoo.qchatkit.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.qchatkit.config.Constant.ChatViewType;

/**
 * The root of the chat view. While the emoji or "more" panel is open its height is held, so the
 * keyboard going away doesn't make it jump; otherwise it fills its parent (or, as the portrait
 * panel, the height asked for). Touches that no child takes run the "top transparent" action.
 */
public class KeyBoardOutView extends LinearLayout {
    private ChatViewType mChatViewType = ChatViewType.PORTRAIT;
    private int mHopeHeight = -1;
    private View mFaceAndMore;
    private Runnable mTopTransparentClick;

    public KeyBoardOutView(Context context) {
        super(context);
    }

    public KeyBoardOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardOutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChatViewType(ChatViewType type, int hopeHeight) {
        mChatViewType = type;
        mHopeHeight = hopeHeight;
    }

    public void setFaceAndMore(View faceAndMore) {
        mFaceAndMore = faceAndMore;
    }

    public void setFaceAndMoreState(boolean show) {
        if (mFaceAndMore != null) {
            mFaceAndMore.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopTransparentClick(Runnable run) {
        mTopTransparentClick = run;
    }

    /** Holds the current height, while a panel takes the keyboard's place. */
    public void setHeightFixedFull() {
        if (getHeight() > 0) {
            setHeight(getHeight());
        }
    }

    /** Lets the view fill its parent again (the portrait panel keeps the height it was given). */
    public void setHeightMatchFull() {
        setHeight(mChatViewType == ChatViewType.PORTRAIT_VIEW && mHopeHeight > 0
                ? mHopeHeight : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Back closed the panel: the view follows the keyboard again. */
    public void deal_BackPressed() {
        setFaceAndMoreState(false);
        setHeightMatchFull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopTransparentClick == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mTopTransparentClick.run();
        }
        return true;
    }
}
