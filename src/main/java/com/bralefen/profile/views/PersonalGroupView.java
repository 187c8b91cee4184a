/*
 * A horizontal view holding one operation text whose wording, alignment, colour and background
 * follow one of three states set through setState. Joining by fans and already applied share a
 * grey, right-aligned style with no background. The apply state uses white centred text on the
 * join drawable.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

public class PersonalGroupView extends LinearLayout {
    public static final int STATE_FANS_JOIN = 1;
    public static final int STATE_APPLY = 2;
    public static final int STATE_APPLIED = 3;
    /**
     * Defaults to apply, but the text is not styled until setState is called.
     */
    protected int state = STATE_APPLY;
    protected TextView operationText;
    public PersonalGroupView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(context, R.layout.personal_group_view, this);
        operationText = (TextView) findViewById(R.id.operation_text);
    }

    /**
     * Any other value is stored and returned by getState, but leaves the text unchanged.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_FANS_JOIN:
                operationText.setText(StringUtils.getString(R.string.fans_join, new Object[0]));
                operationText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                operationText.setTextColor(0xff979793);
                // Resource id 0 removes any background left by the apply state.
                operationText.setBackgroundResource(0);
                break;
            case STATE_APPLY:
                operationText.setText(StringUtils.getString(R.string.apply_for_admission, new Object[0]));
                operationText.setTextColor(0xffffffff);
                operationText.setGravity(Gravity.CENTER);
                operationText.setBackgroundResource(R.drawable.personal_group_join);
                break;
            case STATE_APPLIED:
                operationText.setText(StringUtils.getString(R.string.applyed, new Object[0]));
                operationText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                operationText.setTextColor(0xff979793);
                operationText.setBackgroundResource(0);
                break;
        }
    }

    public int getState() {
        return state;
    }
}
