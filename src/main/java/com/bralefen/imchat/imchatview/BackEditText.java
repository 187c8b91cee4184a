package com.bralefen.imchat.imchatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框：软键盘弹出时按下返回键，先交给监听者处理（收起表情面板等）
 */
public class BackEditText extends AppCompatEditText {

    public interface OnBackPressedListener {
        /**
         * @return true 表示已处理，返回键不再往下传
         */
        boolean onBackPressed();

        /**
         * 输入框已空时按下删除键
         * @return true 表示已处理；不关心删除键的监听（只管返回键）不必写它
         */
        default boolean onDeletePressed() {
            return false;
        }
    }

    private OnBackPressedListener onBackPressedListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0
                && onBackPressedListener != null && onBackPressedListener.onDeletePressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
