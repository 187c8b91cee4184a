/*
 * Touch listener for the record button that turns a press-and-hold gesture into callbacks. A down
 * inside the view starts and an up inside completes. A cancel, an outside action or any event
 * judged outside the view cancels. Outside events return false, and other events return true so
 * the view keeps receiving the gesture.
 */
package com.bralefen.main.square.publish;

import android.view.MotionEvent;
import android.view.View;

import com.bralefen.utils.ViewUtils;
import com.prinono.zego.uitl.PlayViewUtil;

public class RecorderTouch implements View.OnTouchListener{

    private OnRecordTouchListener onTouchListener;

    private int touchStatus = MotionEvent.ACTION_DOWN;
    private int mCancelRecorderY = PlayViewUtil.getScreenHeight()/4*3;

    public RecorderTouch(OnRecordTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getAction is compared unmasked, so moves and other actions inside the view match no case
        // and just return true.
        touchStatus = event.getAction();
        if (ViewUtils.isTouchInside(view, event)){
            switch (touchStatus){
                case MotionEvent.ACTION_DOWN:
                    if (onTouchListener!=null){
                        onTouchListener.onTouched();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchListener.onTouchComplete();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (onTouchListener!=null){
                        onTouchListener.onTouchCancel();
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    if (onTouchListener!=null){
                        onTouchListener.onTouchCancel();
                    }
                    break;
            }
        }else {
            // Fires for every outside event, so onTouchCancel can run many times in one gesture;
            // stopRecorder returns early once the recorder is null.
            if (onTouchListener!=null){
                onTouchListener.onTouchCancel();
            }
            return false;
        }

        return true;
    }

    public interface OnRecordTouchListener{
        boolean onTouched();

        void onTouchCancel();

        void onTouchComplete();

    }

}
