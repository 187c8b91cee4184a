package com.bralefen.main.home.bean;

import android.content.Context;

import com.bralefen.bean.CommonJumpData;

/**
 * Hands each jump to the listener that the home screen registers; with none set, a jump does nothing.
 */
public class CommonJumpUtils {
    private static final CommonJumpUtils INSTANCE = new CommonJumpUtils();

    private MyListener listener;

    public static CommonJumpUtils getInstance() {
        return INSTANCE;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public void jump(Context context, CommonJumpData jumpData) {
        if (listener != null && jumpData != null) {
            listener.onJump(context, jumpData);
        }
    }

    public interface MyListener {
        void onJump(Context context, CommonJumpData jumpData);
    }
}
